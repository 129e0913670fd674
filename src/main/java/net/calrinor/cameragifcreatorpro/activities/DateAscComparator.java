package net.calrinor.cameragifcreatorpro.activities;

import java.io.File;
import java.util.Comparator;

/**
 * A file with the earlier lastModified sorts first, so this lists oldest first.
 */
class DateAscComparator implements Comparator {

	@Override
	public int compare(Object file1, Object file2) {
		return compareByDate((File) file1, (File) file2);
	}

	/**
	 * Equal timestamps return 0, which leaves ties in their listing order because the sort is
	 * stable.
	 */
	public int compareByDate(File file1, File file2) {
		if (file1.lastModified() > file2.lastModified()) {
			return 1;
		} else if (file1.lastModified() < file2.lastModified()) {
			return -1;
		} else {
			return 0;
		}
	}

}
