// Stand-in for Google's consent SDK DebugGeography: used only as a return type (the app returns null).
package com.google.ads.consent;

public enum DebugGeography {
}
