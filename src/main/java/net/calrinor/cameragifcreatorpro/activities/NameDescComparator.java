/*
 * Same as the ascending comparator with the two arguments swapped, so names sort from Z to A,
 * ignoring case.
 */
package net.calrinor.cameragifcreatorpro.activities;

import java.io.File;
import java.util.Comparator;

/**
 * Sorts files by name from Z to A, ignoring case.
 */
class NameDescComparator implements Comparator {

	@Override
	public int compare(Object file1, Object file2) {
		return ((File) file2).getName().compareToIgnoreCase(((File) file1).getName());
	}

}
