/*
 * Turns incoming GCM push messages into custom-layout notifications, working on the IntentService
 * worker thread for intents handed over by a wakeful broadcast receiver. onHandleIntent keeps only
 * regular GCM messages and uses the "type" extra to choose a notification. It either builds an
 * article notification that opens NotificationActivity with article, format and feed ids, or a
 * plain one that opens MainActivity. Both senders share a notification id counter stored in the
 * "notify" preferences: they read it before posting, then increment it and write it back, so each
 * push gets a fresh id. The wake lock is released once handling finishes.
 */
package com.evrorex.format;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.drarotor.live.NotificationActivity;

public class GcmIntentService extends IntentService {

	public static final String TAG = "Evrorex";
	/**
	 * Id for the notification being posted; each sender reloads it from preferences before use, so
	 * this initial zero is not what gets posted.
	 */
	private int NOTIFICATION_ID = 0;
	NotificationCompat.Builder builder;
	
	private NotificationManager mNotificationManager;
	
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /*
             * Only regular GCM messages are handled; any other message type
             * is ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Post notification of received message.
            	
            	// get content
            	
            	String type = intent.getExtras().getString("type");
            	
            	
            	// Messages without a "type" extra produce no notification; "1" means an article
            	// push, and any other value gives the generic app-opening notification.
            	if(type != null){
            		if(type.equals("1")){
            			
            			String message = intent.getExtras().getString("message");
                    	String articleId  = intent.getExtras().getString("art_id");
                    	String format_push = intent.getExtras().getString("format");
                    	String title = intent.getExtras().getString("title");
                    	String feedId = intent.getExtras().getString("src_id");
                    	
                    	// Only the "news" and "video" formats are shown; an article push with any
                    	// other format is dropped silently.
                    	if(format_push.equals("news") || format_push.equals("video")){
                    		sendNotificationArticlePush(message,articleId,format_push,title,feedId);
                    	}                	
            		}else{
            			String message = intent.getExtras().getString("message");
            			String title = intent.getExtras().getString("title");
            			
            			sendNotificationOpenApplication(message,title);
            		}
            	}            	                  
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Posts an article notification whose tap opens NotificationActivity with the article id,
     * format and feed id as extras, then advances the stored id counter.
     */
    private void sendNotificationArticlePush(String message, String a_id, String format_p, String title, String feedId) {

    	SharedPreferences settings = GcmIntentService.this.getSharedPreferences("notify", Context.MODE_PRIVATE);
		NOTIFICATION_ID =settings.getInt("notifyId", 0);
    	
    	mNotificationManager = (NotificationManager)
    			this.getSystemService(Context.NOTIFICATION_SERVICE);
    	
    	
    	Intent detailIntent = new Intent(this, NotificationActivity.class);
		detailIntent.putExtra("articleId", a_id);
		detailIntent.putExtra("Format", format_p); 
		detailIntent.putExtra("feedId", feedId);
		// A unique action makes each Intent distinct for PendingIntent matching, which ignores
		// extras; without it, request code 0 plus FLAG_UPDATE_CURRENT would reuse one
		// PendingIntent, and older notifications would open the newest article.
		detailIntent.setAction(Long.toString(System.currentTimeMillis()));

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				detailIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    	
    	 RemoteViews notifyView = new RemoteViews(getPackageName(),
    	                     R.layout.notification_layout);
    	 // Html.fromHtml renders simple markup in the pushed text instead of showing raw tags.
    	 notifyView.setTextViewText(R.id.notify_message, Html.fromHtml(message));
    	 notifyView.setTextViewText(R.id.notify_title, Html.fromHtml(title));
    	 notifyView.setImageViewResource(R.id.notify_imageView, R.drawable.icon128);
    	 
    	 NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)                
    	                        .setSmallIcon(R.drawable.icon128)
    	                         .setDefaults(Notification.DEFAULT_ALL)
    	                        .setAutoCancel(true);
    	 
    	 mBuilder.setContentIntent(contentIntent);
    	 mBuilder.setContent(notifyView);
    	 // A new id adds a notification rather than replacing one; for example, a stored value of
    	 // 3 posts id 3 and then saves 4.
    	 mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    	 
    	 
    	 NOTIFICATION_ID++;
    	 
    	 SharedPreferences.Editor editor = settings.edit();
    	 editor.putInt("notifyId", NOTIFICATION_ID);
    	 // commit() writes synchronously, which is acceptable here because this code runs off the
    	 // main thread.
    	 editor.commit();
    }
    
    /**
     * Same flow as the article sender, but the tap opens MainActivity with no extras.
     */
    private void sendNotificationOpenApplication(String message, String title){
    	SharedPreferences settings = GcmIntentService.this.getSharedPreferences("notify", Context.MODE_PRIVATE);
		NOTIFICATION_ID =settings.getInt("notifyId", 0);
   	
	   	mNotificationManager = (NotificationManager)
	   			this.getSystemService(Context.NOTIFICATION_SERVICE);
	   	   	
	   	
	   	Intent detailIntent = new Intent(this, MainActivity.class);
	   	// The timestamp action keeps this PendingIntent separate from earlier ones, for the same
	   	// reason as in the article sender.
	   	detailIntent.setAction(Long.toString(System.currentTimeMillis()));

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				detailIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	   		   	
   	 RemoteViews notifyView = new RemoteViews(getPackageName(),
   	                     R.layout.notification_layout);
   	 notifyView.setTextViewText(R.id.notify_message, Html.fromHtml(message));
   	 notifyView.setTextViewText(R.id.notify_title, Html.fromHtml(title));
   	 notifyView.setImageViewResource(R.id.notify_imageView, R.drawable.icon128);
   	 
   	 NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)                
   	                        .setSmallIcon(R.drawable.icon128)
   	                        .setDefaults(Notification.DEFAULT_ALL)
   	                        .setAutoCancel(true);
   	 
   	 mBuilder.setContentIntent(contentIntent);
   	 mBuilder.setContent(notifyView);
   	 mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
   	 
   	 
   	 // Incremented only after a successful notify call, so an exception before this point leaves
   	 // the stored id unchanged.
   	 NOTIFICATION_ID++;
   	 
   	 SharedPreferences.Editor editor = settings.edit();
   	 editor.putInt("notifyId", NOTIFICATION_ID);
   	 editor.commit();

    }
    
}
