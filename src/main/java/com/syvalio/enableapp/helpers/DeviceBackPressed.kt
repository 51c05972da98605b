package com.syvalio.enableapp.helpers

/**
 * A utility interface to give easy access to the method that listens to a device back button press
 *
 */

interface DeviceBackPressed {
    //just like the onBackPressed() works
    fun onBackPressed() : Boolean
}
