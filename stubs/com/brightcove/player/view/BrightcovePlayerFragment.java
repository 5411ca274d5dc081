// Stand-in for the Brightcove player SDK's com.brightcove.player.view.BrightcovePlayerFragment:
// the project only reads its simple name (BrightcoveVideoFragment.TAG).
package com.brightcove.player.view;

/**
 * Unlike the SDK's class, which is a Fragment, this one extends nothing and cannot be shown.
 */
public class BrightcovePlayerFragment {
}
