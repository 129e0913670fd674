/*
 * Raw Comparator that sorts File objects by name from A to Z, ignoring case; any other element
 * type throws ClassCastException.
 */
package net.calrinor.cameragifcreatorpro.activities;

import java.io.File;
import java.util.Comparator;

/**
 * Sorts files by name from A to Z, ignoring case.
 */
class NameAscComparator implements Comparator {

	@Override
	public int compare(Object file1, Object file2) {
		return ((File) file1).getName().compareToIgnoreCase(((File) file2).getName());
	}

}
