/*
 * Numbers the three pager pages, and the lookup throws IllegalStateException for any number other
 * than 0, 1 or 2.
 */
package com.eltevel

enum class Page(val page: Int) {
    NEW(0), TOP(1), FAVORITES(2);

    companion object {
        fun getPageFromNumber(number: Int) = Page.values().find { it.page == number }
            ?: throw  IllegalStateException("can not find name")
    }
}
