/*
 * An image button that, when tapped, hides the banner through AdAdmob.setAdsClosed and counts taps
 * in a static counter shared by every instance.
 */
package org.cocos2dx.redshoot;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class CloseBtn extends ImageView implements View.OnClickListener
{
	public static int closeCounter = 0;
	public CloseBtn(Context context) {
		super(context);
		this.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		AdAdmob.setAdsClosed();
		closeCounter++;
	}
}
