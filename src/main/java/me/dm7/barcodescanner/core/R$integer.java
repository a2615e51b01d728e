/*
 * Holds fixed int identifiers for the viewfinder border's length and width integer values.
 */
package me.dm7.barcodescanner.core;

public final class R$integer {
	public static final int viewfinder_border_length = 2131427364;
	public static final int viewfinder_border_width = 2131427365;
}
