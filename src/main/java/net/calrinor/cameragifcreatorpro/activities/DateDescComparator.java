package net.calrinor.cameragifcreatorpro.activities;

import java.io.File;
import java.util.Comparator;

/**
 * A file with the later lastModified sorts first, so this lists newest first.
 */
class DateDescComparator implements Comparator {

	@Override
	public int compare(Object file1, Object file2) {
		return compareByDate((File) file1, (File) file2);
	}

	/**
	 * This mirrors DateAscComparator with the signs swapped, and equal timestamps give 0.
	 */
	public int compareByDate(File file1, File file2) {
		if (file1.lastModified() > file2.lastModified()) {
			return -1;
		} else if (file1.lastModified() < file2.lastModified()) {
			return 1;
		} else {
			return 0;
		}
	}

}
