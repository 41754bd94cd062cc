/*
 * State of the point-of-interest form: RetrieveTask sets SAVE when an address was found and
 * RETRIEVE when none was.
 */
package com.obreza.youyuan;

enum PoiMode {
	RETRIEVE,
	SAVE

}
