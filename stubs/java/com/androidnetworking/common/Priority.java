/* Stand-in for the Fast Android Networking library (see AndroidNetworking): request priority, kept for the callers. */
package com.androidnetworking.common;

public enum Priority {
    MEDIUM
}
