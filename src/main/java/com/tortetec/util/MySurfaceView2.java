/*
 * Built like MySurfaceView, but requests a fully transparent format and sets the surface type to
 * normal. Its callbacks only log, and the holder obtained in the constructor is exposed through
 * getSurfaceHolder.
 */
package com.tortetec.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MySurfaceView2 extends SurfaceView  implements SurfaceHolder.Callback {    
    private SurfaceHolder surfaceHolder;    
    private Context context;
    
    /**
     * Silences the warning for setType, which SurfaceHolder marks deprecated.
     */
    @SuppressWarnings("deprecation")
	public MySurfaceView2(Context context, AttributeSet attrs) {    
        super(context, attrs);    
        this.context=context;    
        //获取SurfaceHolder    
        this.surfaceHolder = getHolder();    

        //设置背景透明    
       this.surfaceHolder.setFormat(android.graphics.PixelFormat.TRANSPARENT);
          
        this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        surfaceHolder.addCallback(this);   
    } 
    
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,  
            int height) {
		Log.e("surfaceView2", "surfaceChanged2");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.e("surfaceView2", "surfaceCreated2");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e("surfaceView2", "destroyed2");
	}
	public SurfaceHolder getSurfaceHolder() {
		return surfaceHolder;
	}
}
