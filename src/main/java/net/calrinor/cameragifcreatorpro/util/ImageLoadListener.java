/*
 * A single callback with no arguments; the implementer decides what changes when it fires.
 */
package net.calrinor.cameragifcreatorpro.util;

/**
 * Told by CacheCleaner when a picture it loaded for a view has arrived.
 */
public interface ImageLoadListener {
	void hideLoading();
}
