/*
 * Home-screen widget provider that binds the widget's buttons to broadcasts aimed back at itself
 * and hands each such action to RecallService. onUpdate rebuilds the views for every placed
 * instance and starts the service with START_ACTION. onReceive lets the base class dispatch the
 * standard widget callbacks first, then forwards the four button actions to the service unchanged,
 * so the service does the actual work.
 */
package com.sp.ispeecher;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.sp.ispeecher.GL.GLActivity;

/*
 *	WidgetProvider
 *	@function	Launch the RecallService
 */

public class WidgetProvider extends AppWidgetProvider {
	// 更新UI的Action
    public static final String UPDATE_ACTION = "com.sp.ispeecher.UPDATE_ACTION";
    // 启动的Action 
    public static final String START_ACTION = "com.sp.ispeecher.START_ACTION";
    // 朗读的Action
    public static final String SPEAK_ACTION = "com.sp.ispeecher.SPEAK_ACTION";    
	public static final String PLAY_ACTION = "com.sp.ispeecher.PLAY_ACTION";
	public static final String CLICK_ACTION = "com.sp.ispeecher.CLICK_ACTION";

    
    // 日志的TAG
    private static final String TAG = "iSpirit";
    public IRecallService mRecallService;
    
    public WidgetProvider(){
    }
    
    @Override   
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.d(TAG, "onDeleted");
        super.onDeleted(context, appWidgetIds);
    }
    
    @Override
    public void onDisabled(Context context) {
        Log.d(TAG, "onDisabled");        
        super.onDisabled(context);       
    }
    
    @Override
    public void onEnabled(Context context) {
        Log.d(TAG, "onEnabled");
        super.onEnabled(context);
    }
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        InitWidgetView(context, appWidgetManager);
        // 启动RecallService
        StartService(context, START_ACTION);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    private void InitWidgetView(Context context, AppWidgetManager appWidgetManager) {
		ComponentName cn = new ComponentName(context, WidgetProvider.class);  
		
		// The word_widget layout must contain the ids voice, play, word, wordview and right that
		// are bound below.
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.word_widget);
		
		// Start GLActivity
		Intent intent = new Intent(context, GLActivity.class);
		PendingIntent app = PendingIntent.getActivity(context, 0, intent, 0);
		rv.setOnClickPendingIntent(R.id.voice, app);
		
	    // Find the BROADCAST: Play music
	    Intent playIntent = new Intent(context, WidgetProvider.class);
	    playIntent.setAction(PLAY_ACTION);
	    // All four broadcasts use request code 0 but stay distinct PendingIntents because their
	    // actions differ; FLAG_UPDATE_CURRENT refreshes an existing match instead of keeping the
	    // old one.
	    app = PendingIntent.getBroadcast(context, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);     
		rv.setOnClickPendingIntent(R.id.play, app);               
	    
	    // Find the BROADCAST: Operate TextView
	    Intent clickIntent = new Intent(context, WidgetProvider.class);
	    clickIntent.setAction(CLICK_ACTION);
	    app = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);     
		rv.setOnClickPendingIntent(R.id.word, app);
		// Both the word and the word view send the same CLICK_ACTION broadcast.
		rv.setOnClickPendingIntent(R.id.wordview, app);

		
	    // Find the BROADCAST: Change next
	    Intent updateIntent = new Intent(context, WidgetProvider.class);
	    updateIntent.setAction(UPDATE_ACTION);
	    app = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);     
		rv.setOnClickPendingIntent(R.id.right, app);

	    // Find the BROADCAST: Speak
	    Intent speakIntent = new Intent(context, WidgetProvider.class);
	    speakIntent.setAction(SPEAK_ACTION);
	    app = PendingIntent.getBroadcast(context, 0, speakIntent, PendingIntent.FLAG_UPDATE_CURRENT);     
		// This binding replaces the earlier GLActivity one on R.id.voice, so a tap on voice sends
		// SPEAK_ACTION.
		rv.setOnClickPendingIntent(R.id.voice, app);
		
		// Updating by ComponentName applies the same views to every placed instance, so the
		// appWidgetIds given to onUpdate are not needed.
		appWidgetManager.updateAppWidget(cn, rv);  
    }
    
    // 启动RecallService
    private void StartService(Context context, String sAction){
        // 启动后台service
        Intent i = new Intent();    
        i.setClass(context, RecallService.class);
        i.setAction(sAction);
        // The action is passed through as is, so RecallService must tell the actions apart;
        // starting an already running service just delivers another intent to it.
        context.startService(i);
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String intentAction = intent.getAction();
        // A null or unknown action does nothing; PLAY_ACTION from the play button, for example,
        // reaches the service as PLAY_ACTION.
        if(intentAction != null){
        	if(intentAction.equals(PLAY_ACTION) 
        	|| intentAction.equals(CLICK_ACTION) 
        	|| intentAction.equals(UPDATE_ACTION)
        	|| intentAction.equals(SPEAK_ACTION)    		
        	)
        		StartService(context, intentAction);
        	}
    }

}
