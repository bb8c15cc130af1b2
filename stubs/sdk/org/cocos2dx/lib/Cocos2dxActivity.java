// Stand-in for the cocos2d-x engine's activity (not rebuilt here): a plain Activity. The real one
// hosts the native game's GL view.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
