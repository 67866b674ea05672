/*
 * Draws an animated, horizontally scrollable OpenGL ES 1 line chart of correct and wrong counts
 * from the RecallLog database over a 30-day axis. The constructor loads at most the newest 29
 * records, picks a value range and allocates vertex, index and color arrays. SetWindow must supply
 * the pixel size before OnInit uses it to build the axis geometry, the text renderer and the
 * scissor box. Each Draw call advances the rise animation through UpdateVertex until mFrames is
 * reached, draws both series through shared direct buffers, then draws the legend and the labelled
 * grid. onTouchEvent turns horizontal drags into mTouchOffsetX, which Draw and DrawLine apply as a
 * translation so data and day columns scroll together.
 */
package com.sp.ispeecher.GL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.sp.ispeecher.DBHelper;
import com.sp.ispeecher.R;
import com.sp.ispeecher.Static.RecallLog;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Calendar;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class GLContent {  
	private static final int 	TOTALDAY = 30;
	private static final int 	DRAWTRIANGLE = 1;
	private static final int 	DRAWLINE = 2;
	private static final int	mSmooth = 45;
	
	float [] 	texCoord;
	private FloatBuffer mTexCoordBuffer;	
	float[][] 	vertex;
	short[][] 	indices;
	float		mxRange = 0.0f;
	float		myRange = 0.0f;
	float		mzRange = 0.0f;
	float		mInterval = 0.10f;  
	private int mWidth = 0;
	private int mHeight = 0;	
	private int	mDrawMode = DRAWLINE;
	private GLText 	mText = null;
    private float	mRangeWidth = 0.0f;
    private float	mRangeHeight = 0.0f;
    private float	mTouchX = 0.0f;
    private float	mTouchY = 0.0f;    
    private int		mCount = 2;	
    private long 	mSysTime = System.currentTimeMillis();	    	
    private float 	mTime = 0.0f;
    private int 	mSnapCount = 0;
    private float[] mCorrectColor;    
    private float[] mWrongColor;
    private FloatBuffer mVertexBuffer;
    private ShortBuffer mIndexBuffer;
    private FloatBuffer mColorBuffer;
    int				mIndexCnt = 0;
    private GLLine	mLine = new GLLine();
    private GLAwl		mAwl = null;
    private int		mTextureFG = 0;
    private Texture 	mTexture = new Texture();
    
    private DBHelper  	mDBHelper = null;
    private Context		mContext;    
    /**
     * Static, so the list loaded by the most recent constructor is shared by every instance.
     */
    private static List<RecallLog> mRecallList = null;   
    private int			mMax = 0;
    /**
     * Top value of the vertical axis, a multiple of ten above the largest charted count.
     */
    private int 		mDataRange = 0;
    private float 		mOriginX = 0;
    private float 		mOriginY = 0;
    private float		mAxisX = 0;
    private float		mAxisY = 0;
    private float		mStartX = 0.0f;
    private float		mEndX = 0.0f;
    private float		mXoffset = 0.0f;
    private float 		mUnitX = 0.0f;
    private float 		mUnitY = 0.0f;
    private boolean		mTouchDown = false;
    /**
     * Scroll distance in world units, kept between 0 and (TOTALDAY - mDensity) * mUnitX;
     * mOldTouchOffsetX holds its value from when the current drag began.
     */
    private float		mTouchOffsetX = 0.0f;
    private float		mOldTouchOffsetX = 0.0f;
    private int			mDensity = 10;
    /**
     * mDataNum is how many records are charted and mDataIndex is the list position of the first of
     * them.
     */
    private int			mDataNum = 0;
    private int			mDataIndex = 0;
    private int			mFrames = 20;   
    private int[]		mDays;
	/**
	 * Animation frame counter: 0 before the first UpdateVertex, and mFrames once the rise is
	 * complete.
	 */
	private int			mStep = 0;
	/**
	 * Series colors, copied into every vertex of mCorrectColor and mWrongColor.
	 */
	private float		mCorrectR=0.0f,mCorrectG=1.0f,mCorrectB=0.0f,mCorrectA=0.0f;
	private float		mWrongR=1.0f,mWrongG=0.0f,mWrongB=0.0f,mWrongA=0.0f;
    private int			mFavorCount = 0;
	public GLContent(Context context)
	{    				
		mContext	=	context;			
		mDBHelper  	= 	new DBHelper(mContext, "RecallLog");
		mRecallList	=	mDBHelper.getNoteList();
		int nSize	=	mRecallList.size();
		
		// At most TOTALDAY - 1 records fit, because the last day column holds no data. With 45
		// records, mDataNum is 29 and mDataIndex is 16, so the newest 29 are charted.
		mDataNum = nSize < TOTALDAY ? nSize : TOTALDAY - 1;
		RecallLog rl = null;
		if(mDataNum != nSize)
		{
			mDataIndex = mRecallList.size() - mDataNum;
		}
		else
		{
			mDataIndex = 0;
		}		

		// Only the charted window sets mMax, so older peaks do not stretch the axis.
		for(int i = mDataIndex ; i < nSize ; i++)
		{
			rl = mRecallList.get(i);		
			mMax = rl.nWrong > mMax ? rl.nWrong : mMax; 
			mMax = rl.nCorrect > mMax ? rl.nCorrect : mMax; 
		}
		
		// Rounds up to the next multiple of ten strictly above mMax: 23 gives 30, 30 gives 40, and
		// an empty list gives 10, so the divisor in UpdateVertex is never zero.
		mDataRange = (mMax + 10) / 10 * 10;	
		mDays = GetDaysOfMonth();
		
		mStep	=	0;		
		// Row 0 holds the correct series and row 1 the wrong series, three floats per point.
		vertex = new float[2][ 3 * mDataNum];
		indices = new short[2][mDataNum];
		mCorrectColor = new float[4 * mDataNum];
		mWrongColor = new float[4 * mDataNum];
		
		// Each direct buffer is sized for a single series and is refilled for each series in Draw.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertex[0].length * 4); // a float has 4 bytes
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asFloatBuffer();

		ByteBuffer ibb = ByteBuffer.allocateDirect(indices[0].length * 2); // a short has 2 bytes
		ibb.order(ByteOrder.nativeOrder());
		mIndexBuffer = ibb.asShortBuffer();
		
   		ByteBuffer cbb = ByteBuffer.allocateDirect(mCorrectColor.length * 4); // a float has 4 bytes
		cbb.order(ByteOrder.nativeOrder());
		mColorBuffer = cbb.asFloatBuffer();	 
	}
	
	public void SetFavorCount(int nCount)
	{
		mFavorCount = nCount;
	}

    public void OnInit(GL10 gl,float width,float height){  
        
		mRangeWidth 	=	width;
		mRangeHeight 	=	height;

		mAwl	= new GLAwl(width/150.0f);

		// Passes world units per pixel, which needs mWidth from SetWindow.
		mText 	= 	new GLText(gl, width / mWidth);          	
		
		// load the font
		Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "font/MONACO.ttf");
		mText.SetTypeface(tf);
				
		// Half-extent of the plot area, 85 percent of the view; the origin sits 10 percent of that
		// extent right of the left edge, leaving room for the value labels.
		mAxisX = mRangeWidth	*	0.85f / 2.0f;	
		mAxisY = mRangeHeight	*	0.85f / 2.0f;
		
		mXoffset	=	mAxisX * 0.1f;
		mOriginX = -mAxisX + mXoffset;
		mOriginY = -mAxisY;
		
        // The visible part of the axis spans mDensity units, half on each side of zero. With
        // mDensity 10 and mAxisX 100, one unit is 20.
        mUnitX 	=	mAxisX / (mDensity/2);
        mUnitY 	=	mAxisY / (mDensity/2);		
        
        // The 30-day axis starts left of the origin so that, at zero scroll, the last mDensity
        // days fill the visible width. With mAxisX 100, the origin is -90 and a unit is 20, so
        // mStartX is -490, day 20 lands on the origin and day 29 on 90.
        mStartX = mOriginX - (TOTALDAY - mDensity) * mUnitX;
        mEndX = mStartX + TOTALDAY * mUnitX;		
		
		if(mRangeWidth==0 || mRangeHeight==0){
			return;
		}

        // clip region of the chart, in window pixels
        gl.glScissor(
        		(int)((mOriginX + mRangeWidth / 2.0f) *0.9 * mWidth / mRangeWidth), // x
        		(int)(-mAxisY * 1.2f * mHeight / mRangeHeight), // y
        		(int)((mAxisX+mXoffset - mOriginX) * mWidth / mRangeWidth), // width
        		(int)(mAxisY * 4.0f * mHeight / mRangeHeight)); // height

    }  
	
	public void onTouchEvent(MotionEvent e)
	{
		float x = e.getX();
		
        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:                	    
    		mTouchDown = true;
    		mTouchX = x;  
    		mOldTouchOffsetX = mTouchOffsetX;
            break;
        case MotionEvent.ACTION_MOVE:
        	float fMax = (TOTALDAY - mDensity) * mUnitX;
        	// The pixel drag since ACTION_DOWN is scaled to world units and added to the offset
        	// held at that moment. With a unit of 20 and mDensity 10, the cap fMax is 400, which
        	// shifts day 0 exactly onto the origin; dragging right shows older days.
        	mTouchOffsetX = mOldTouchOffsetX + (x - mTouchX) * mRangeWidth / mWidth;
	
        	if(mTouchOffsetX > fMax)
        	{
        		mTouchOffsetX = fMax;
        	}
        	else if(mTouchOffsetX < 0)
        	{
        		mTouchOffsetX = 0.0f;
        	}
            break;        
        case MotionEvent.ACTION_UP:
    		mTouchDown = false;
            break;
        }
	}
	
	public void UpdateVertex()
	{
		int nIndex = 0;
		int n = 0;
		int i = 0;
		float fStep = 1.0f;
		int nColorIndex = 0;
		int nDataIndex = mDataIndex;				
		// Data fill the columns ending at TOTALDAY - 2, the current day in GetDaysOfMonth; with 5
		// records they sit in columns 24 to 28.
		i = (TOTALDAY - 1) - mDataNum;
		if(i < 0)
			i = 0;
		
		// Over mFrames frames the height fraction grows to 1. With mFrames 20, the fifth frame
		// has fStep 0.25 and the last one 1.
		if(mStep < mFrames)
		{
    		mStep++;			
    		fStep = mStep / (float)mFrames;
		}
 			
		for(; i < TOTALDAY - 1 ; i++)
		{
			// Every point is written on the first and the last frame. In between, only points on
			// the mDensity visible days are animated; hidden points reach their height at the end.
			if(mStep == 1 || mStep == mFrames || i > TOTALDAY - mDensity - 1)
			{	
				RecallLog rl	= 	mRecallList.get(nDataIndex++);			
				vertex[0][nIndex++] = mStartX + i * mUnitX;
		        vertex[1][nIndex-1] = mStartX + i * mUnitX;
		        // Height is the count as a fraction of mDataRange over the full 2 * mAxisY span,
		        // scaled by fStep. With mAxisY 100, a count of 15, mDataRange 20 and fStep 0.5, y
		        // is -100 + 200 * 0.75 * 0.5 = -25.
		        vertex[0][nIndex++] = mOriginY + mAxisY * 2.0f * (rl.nCorrect / (float)mDataRange) * fStep;
		        vertex[1][nIndex-1] = mOriginY + mAxisY * 2.0f * (rl.nWrong / (float)mDataRange) * fStep;		

				vertex[0][nIndex++] = 0.0f;
		        vertex[1][nIndex-1] = 0.0f;

		        mCorrectColor[nColorIndex++] = mCorrectR;
		        mWrongColor[nColorIndex-1] = mWrongR;
		        mCorrectColor[nColorIndex++] = mCorrectG;		        
		        mWrongColor[nColorIndex-1] = mWrongG;
		        mCorrectColor[nColorIndex++] = mCorrectB;
		        mWrongColor[nColorIndex-1] = mWrongB;
		        mCorrectColor[nColorIndex++] = mCorrectA;
		        mWrongColor[nColorIndex-1] = mWrongA;
		        
		        // Indices are fixed after the first frame: point k uses vertex k, in column order.
		        if(mStep == 1)
		        {
			        indices[0][n] = (short)n;
			        indices[1][n] = (short)n++;
		        }		        
			}
			else
			{
				// point outside the visible range: keep its slot
				nIndex += 3;
				// Skipping the record as well keeps each later point paired with its own record.
				nDataIndex++;
			}
		}
	}
    
    /**
     * Creates and binds a texture name, then loads the image from the stream, or else from the
     * file path. On success it sets nearest minification, linear magnification and repeat
     * wrapping, and switches mDrawMode to DRAWTRIANGLE. On failure the name is deleted and
     * mTextureFG returns to 0, which Draw checks.
     */
    void SetTexture(GL10 gl, InputStream is, String strFile)
    {
    	boolean bRet = false;
    	int[]	names=new int[1];
    	gl.glGenTextures(1, names, 0); // Generate one texture ID
    	mTextureFG	=	names[0];
    	gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureFG);
    	
    	if(is != null)
    	{
    		bRet	=	mTexture.SetTexture(gl,is);
    	}
    	else  if(strFile != null)
    	{
    		bRet	=	mTexture.SetTexture(gl,strFile);
    	}
    	
    	if(bRet)
    	{
    		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                    GL10.GL_TEXTURE_MIN_FILTER,
                    GL10.GL_NEAREST);
    		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                    GL10.GL_TEXTURE_MAG_FILTER,
                    GL10.GL_LINEAR); 
    		
    		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                    GL10.GL_TEXTURE_WRAP_S,
                    GL10.GL_REPEAT);
    		
    		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                    GL10.GL_TEXTURE_WRAP_T,
                    GL10.GL_REPEAT);

    		mDrawMode	=	DRAWTRIANGLE;
    	}
    	else
    	{
    		gl.glDeleteTextures(1, names, 0);
    		mTextureFG	= 0;
    	}
    	
    }
    
    public void UpdateIndex()
    {
    }
	
	public void Draw(GL10 gl)
	{  
		// Once mStep reaches mFrames, the arrays hold their final heights and are no longer
		// rebuilt.
		if(mStep != mFrames)
		{
			UpdateVertex();
		}
		
		int nCount = indices[0].length;
		gl.glPushMatrix();
		// Only the data, and the day grid in DrawLine, take the scroll translation; the value
		// labels and the vertical axis stay fixed.
		gl.glTranslatef(mTouchOffsetX, 0.0f, 0.0f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glLineWidth(5.0f);
		gl.glEnable(GL10.GL_SCISSOR_TEST);
	
		// Each put fills its buffer from position 0 to capacity, so the position must be reset
		// before the next put starts again; otherwise that put would overflow.
		mVertexBuffer.put(vertex[0]);
		mVertexBuffer.position(0);    
		mIndexBuffer.put(indices[0]);
		mIndexBuffer.position(0);
		
		mColorBuffer.put(mCorrectColor);
		mColorBuffer.position(0);
		
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, mColorBuffer);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);	   
		gl.glDrawElements(GL10.GL_LINE_STRIP, nCount, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);	
		gl.glDrawElements(GL10.GL_POINTS, nCount, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);  
	
		// With client-side arrays, glDrawElements reads the data during the call, so the correct
		// series is already drawn before these buffers are overwritten with the wrong series.
		mVertexBuffer.put(vertex[1]);
		mVertexBuffer.position(0);
		mIndexBuffer.put(indices[1]);
		mIndexBuffer.position(0);
		mColorBuffer.put(mWrongColor);
		mColorBuffer.position(0);
		
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, mColorBuffer);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);	   
		gl.glDrawElements(GL10.GL_LINE_STRIP, nCount, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);	
		gl.glDrawElements(GL10.GL_POINTS, nCount, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);  	

	    if(mTextureFG != 0)
	    {
		    gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glEnable(GL10.GL_BLEND); 			  
	    }		
		
		// State is restored before the legend and grid, which are drawn untranslated; DrawLine
		// enables the scissor again itself.
		gl.glPopMatrix();
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glLineWidth(1.0f);
		gl.glDisable(GL10.GL_SCISSOR_TEST);
		 
    	DrawIntroduce(gl);
		DrawLine(gl);
	}
  
	public void DrawPointWithLine(GL10 gl)
	{
    }
	
	public void DrawLine(GL10 gl)
	{	    	
		float fTextMargin = mAwl.GetLength() * 0.8f;
		
		// horizontal grid lines with value labels
		for(int i = 0 ; i <= mDensity; i++)
		{			
			// Rows run from -mAxisY at i = 0 up to +mAxisY at i = mDensity. The row at i = 0 is
			// the baseline, drawn without a label.
			float fCurY = -mUnitY * ((mDensity / 2) - i);
			
			if(i == 0)
			{
				mLine.SetColor(0.0f, 0.0f, 0.0f, 0.0f);	 
			}
			else
			{
				// The label is mDataRange * i / mDensity in integer division: with mDataRange 30
				// and mDensity 10, row 3 reads 09.
				mText.SetString(gl,GetNumString(mDataRange * i / mDensity), 0xff000000);
		        gl.glPushMatrix();
		        // Right-aligns the label just left of the origin and centres it vertically on the
		        // row.
		        gl.glTranslatef(mOriginX - mText.GetWidth() * 1.1f, fCurY - mText.GetHeight() / 2.0f, 0.0f);
		        mText.Draw(gl);
		        gl.glPopMatrix();				
				
				mLine.SetColor(0.5f, 0.5f, 0.5f, 0.5f);	 
			}
			
			// These horizontal lines are drawn before the scissor is enabled, so they are not
			// clipped.
			mLine.draw(gl, 
					new PointTD(mOriginX, fCurY, 0.0f), 
					new PointTD(mAxisX+mXoffset, fCurY,0.0f));
		}
		
		// The day columns scroll with the data and are clipped to the box set in OnInit.
		gl.glEnable(GL10.GL_SCISSOR_TEST);

		gl.glPushMatrix();
		gl.glTranslatef(mTouchOffsetX, 0.0f, 0.0f);
		
		for(int i = 0 ; i < TOTALDAY; i++)
		{
			// Uses the same x as the data points in UpdateVertex, so each column line passes
			// through its point.
			float fCurX = mStartX + i * mUnitX;
			// vertical grid line with the day label
			mLine.SetColor(0.5f, 0.5f, 0.5f, 0.5f);			
			
			mText.SetString(gl,GetNumString(mDays[i]),0xff000000);
	        gl.glPushMatrix();
	        // Centres the day label under the bottom of the axis.
	        gl.glTranslatef(fCurX - mText.GetWidth() / 2.0f, -mAxisY																				 - mText.GetHeight(), 0.0f);
	        mText.Draw(gl);
	        gl.glPopMatrix();				
			
			mLine.draw(gl, 
					new PointTD(fCurX, -mAxisY, 0.0f), 
					new PointTD(fCurX, mAxisY,0.0f));			
		}
		
		gl.glPopMatrix();

		// vertical axis, fixed beside the value labels
		mLine.SetColor(0.0f, 0.0f, 0.0f, 0.0f); 		
		// Drawn after the pop, so it stays at mOriginX while the columns scroll behind it; the
		// scissor is still on here.
		mLine.draw(gl, 
				new PointTD(mOriginX, -mAxisY, 0.0f), 
				new PointTD(mOriginX, mAxisY,0.0f));
		
		gl.glDisable(GL10.GL_SCISSOR_TEST);  
	}
	
	public void DrawIntroduce(GL10 gl)
	{
		// The legend runs along the top left: intro text, then the correct and wrong labels in
		// opaque green and red ARGB to match the series, then the mFavorCount text. Each item
		// starts after the width of the one drawn before it.
		float x = -mRangeWidth / 2.0f * 0.82f;
		float y = mRangeHeight / 2.0f - mText.GetHeight();
		
		mText.SetTextSize(12);		
        mText.SetString(gl, mContext.getString(R.string.chartintro), 0xff000000);

        float fDistance = mText.GetWidth();
        gl.glPushMatrix();
        gl.glTranslatef(x, y, 0.0f);
        mText.Draw(gl);
        gl.glPopMatrix();
        
        mText.SetString(gl, mContext.getString(R.string.right), 0xff00ff00);
        x += fDistance;
        fDistance = mText.GetWidth();
        gl.glPushMatrix();
        gl.glTranslatef(x, y, 0.0f);
        mText.Draw(gl);
        gl.glPopMatrix();

        mText.SetString(gl, mContext.getString(R.string.wrong), 0xffff0000);
        gl.glPushMatrix();
        x += fDistance * 1.2f;
        fDistance = mText.GetWidth();
        gl.glTranslatef(x, y, 0.0f);
        mText.Draw(gl);
        gl.glPopMatrix();
		
		mText.SetTextSize(GLText.DEFAULT_SIZE);
		mText.SetString(gl,mContext.getString(R.string.favorcount, mFavorCount), 0xffff0000);
        gl.glPushMatrix();
        x += fDistance * 1.2f;
        gl.glTranslatef(x, y, 0.0f);
        mText.Draw(gl);
        gl.glPopMatrix();		
		
		// Leaves the default size in place for the grid labels that DrawLine draws next.
		mText.SetTextSize(GLText.DEFAULT_SIZE);		
	}
	
	public int[] GetDaysOfMonth()
	{
		int[] days = new int[TOTALDAY];
		long dayMilliseconds = 24 * 60 * 60 * 1000;  
		Calendar c = Calendar.getInstance();  
		// Index 0 is TOTALDAY - 2 days before now, so index 28 is the current day and index 29 the
		// next. Stepping by 24-hour spans means the labels restart at 1 after a month's last day.
		long day = c.getTimeInMillis() - (TOTALDAY - 2)* dayMilliseconds;  
		c.setTimeInMillis(day);  
		for(int i = 0; i < TOTALDAY ; i++)
		{  
			c.setTimeInMillis(day + i * dayMilliseconds);  
			days[i] =  c.get(Calendar.DATE);  	
		}

		return days;  	
	}
	
    public Bitmap 	SavePixels(int x, int y, int w, int h, GL10 gl)  {  
        	int screenShotSize = w * h;  
               int pixelsBuffer[] = new int[screenShotSize];  
                IntBuffer ib = IntBuffer.wrap(pixelsBuffer);  
                ib.position(0);  
                gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);  
                // glReadPixels returns bytes in RGBA order with the rows running from bottom to
                // top; the bitmap takes ARGB pixels from the top row down.
                int bitmapSource[] = new int[screenShotSize];
                for (int i = 0; i < h; i++) {
                    for (int j = 0; j < w; j++) {
                        int pix = pixelsBuffer[i * w + j];
                        // Keeps the alpha and green bytes and swaps the other two, so 0x80112233
                        // becomes 0x80332211. The row index h - i - 1 flips the image vertically.
                        bitmapSource[(h - i - 1) * w + j] = (pix & 0xff00ff00) | ((pix << 16) & 0x00ff0000) | ((pix >> 16) & 0xff);
                    }
                }
                Bitmap bitmap = Bitmap.createBitmap(bitmapSource, w, h, Bitmap.Config.ARGB_8888);  
                return bitmap;  
     }  

    
	public void SavePNG(int x, int y,int w,int h,String name, GL10 gl)  {  
       }  
	
	/**
	 * Window size in pixels, used to convert between pixels and world units in OnInit and
	 * onTouchEvent, so this must be called before OnInit.
	 */
	public void SetWindow(int nWidth, int nHeight)
	{
		mWidth = nWidth;
		mHeight = nHeight;
	}
	
	public void Release()
	{		
	}
	
    /**
     * Pads values below ten to two characters: 7 gives 07 and 12 gives 12.
     */
    public String	GetNumString(int i)
	{
		if(i < 10)
		{
			return "0" + i;
		}
		else
		{
			return "" + i;
		}
	}
}
