// Stand-in for the Driven cloud-storage abstraction library (not served): only the members the app
// calls and implements.
package com.bingzer.android.driven.contracts;

public interface SharedWithMe {
}
