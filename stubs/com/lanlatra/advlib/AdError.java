// Stand-in for the maker's ad SDK (it can't be had here): the error a load reports.
package com.lanlatra.advlib;

public class AdError {
}
