/*
 * The party screen's three list categories; their ordinals index the app's cached tabs.
 */
package com.obreza.youyuan;

enum PartyCategory {
	RECOMMEND_PARTY, MYPATY, PUBLIC_PARTY;
}
