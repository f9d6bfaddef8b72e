/*
 * Lists the search result tabs, each with its displayed label.
 */
package com.gardelix.app.ui.search

enum class SearchTab(val label: String) { TRACKS("Треки"), ALBUMS("Альбомы"), ARTISTS("Авторы") }
