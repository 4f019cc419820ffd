/*
 * A SurfaceView that requests a translucent pixel format and registers itself as its own
 * SurfaceHolder callback. Its create, change and destroy callbacks only log, so drawing code must
 * fetch the holder through getSurfaceHolder and track the surface state itself.
 */
package com.tortetec.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MySurfaceView extends SurfaceView  implements SurfaceHolder.Callback {    
    private SurfaceHolder surfaceHolder;    
    private Context context;
    
    /**
     * Only the two-argument constructor exists, so the view can be created from layout XML but not
     * with a context alone.
     */
    public MySurfaceView(Context context, AttributeSet attrs) {    
        super(context, attrs);    
        this.context=context;    
        //获取SurfaceHolder    
        this.surfaceHolder = getHolder();    
        //设置背景透明    
        this.surfaceHolder.setFormat(android.graphics.PixelFormat.TRANSLUCENT);
        surfaceHolder.addCallback(this);   
    }    
    
    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,  
                MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec); 
	}
    
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,  
            int height) {
		Log.e("surfaceView1", "surfaceChanged1");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.e("surfaceView1", "surfaceCreated1");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e("surfaceView1", "destroyed1");
	}
	
	public SurfaceHolder getSurfaceHolder() {
		return surfaceHolder;
	}
    
}
