/*
 * Callback that passes the id of a clicked goals menu item to whoever implements it.
 */
package com.syvalio.enableapp.helpers

interface YourGoalsMenuItemClickListener {
    fun menuItemClicked(id: Int)
}
