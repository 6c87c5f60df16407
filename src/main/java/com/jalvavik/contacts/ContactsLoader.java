/*
 * Reads the device's contacts from the contacts content provider into ContactsBean objects with
 * their phone numbers, and can also fill the ImageLoader cache with each contact's photo.
 * getContactsAsync serves a static cached list, or runs queryContacts on a new thread and passes
 * the result back through mainHandler, where it is also cached. The first query registers a
 * content observer, and any later change to contacts clears the cache so that the next
 * asynchronous call queries again.
 */
package com.jalvavik.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jalvavik.display.LogUtils;
import com.jalvavik.helper.FileUtil2;
import com.jalvavik.image.ImageLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ContactsLoader {
	/**
	 * The no-argument Handler binds to the Looper of the thread that first initializes this class,
	 * so results and observer callbacks run on that thread.
	 */
	private static Handler mainHandler=new Handler();
	private static List<ContactsBean> cachedContacts;
	
	private static ContactsChangeObserver observer=new ContactsChangeObserver(mainHandler);
	private static boolean registered=false;
	
	public static void clearCache(){
		cachedContacts=null;
	}
	public static void getContactsAsync(final Context context,final boolean needImg,final Bitmap defaultBmp,final OnContactsLoadedListener listener){
		// On a cache hit the listener runs at once on the caller's thread; on a miss it runs later
		// on the handler's thread.
		if(cachedContacts!=null){
			listener.onContactsLoaded(cachedContacts);
		}else{
			ImageLoader.getInstance();
			new Thread(){
				@Override
				public void run(){
					List<ContactsBean> contacts=queryContacts(context,needImg,defaultBmp);
					mainHandler.post(new Runnable(){
						@Override
						public void run(){
							// Runs on the handler's thread; a null result is stored as null, so
							// the next call queries again.
							cachedContacts=contacts;
							listener.onContactsLoaded(contacts);
						}
					});
				}
			}.start();
		}
	}
	
	public static List<ContactsBean> getContacts(Context context){
		return queryContacts(context,false,null);
	}
	
	
	public static List<ContactsBean> queryContacts(Context context,boolean needImg,Bitmap defaultBmp){
		List<ContactsBean> contacts=new ArrayList<ContactsBean>();
		try {
			ContentResolver resolver=context.getContentResolver();
			Uri uri=ContactsContract.Contacts.CONTENT_URI;
			Cursor c=resolver.query(uri, null, null, null, null);
			if (!registered) {
				resolver.registerContentObserver(uri, true, observer);
				registered = true;
			}
			if(c==null){
				// A null cursor makes the method return null rather than an empty list.
				contacts=null;
			}else{
				try{
				while(c.moveToNext()){
					ContactsBean bean=new ContactsBean();
					String id=c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
					String name=c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					bean.setId(id);
					bean.setName(name);
					List<String> numbers=new ArrayList<String>();
					// Each contact gets its own phone query, filtered by its id; a number such as
					// 12-34 56 is stored as 123456.
					Cursor phoneC=resolver.query(Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " +id, null, null);		
					try{
					while (phoneC != null && phoneC.moveToNext()) {
						String number = phoneC.getString(phoneC.getColumnIndex(Phone.NUMBER));
						if(number==null) continue;
						number=number.replace("-", "").replace(" ", "");
						numbers.add(number);
					}
					}finally{
						if(phoneC!=null) phoneC.close();
					}
					if(needImg){
						// Only fills the ImageLoader cache; the returned bitmap is discarded.
						loadContactPhoto(context,id,defaultBmp);
					}
					bean.setPhoneNumbers(numbers);
					contacts.add(bean);
				}
				}finally{
				c.close();
				}
			}
		} catch (Exception e) {
			// Any exception ends the scan, and the contacts collected so far are returned.
			ThrowableExtension.printStackTrace(e);
		}
		return contacts;
	}
	
	public static Bitmap loadContactPhoto(Context context,String id,Bitmap defaultBitmap){
		String key="contacts_photo_id="+id;
		Bitmap cachedBitmap=ImageLoader.getInstance().getBitmap(key);
		Bitmap result;
		if(cachedBitmap!=null){
			LogUtils.info("读缓存的图");
			result=cachedBitmap;
		}else{
			InputStream contactPhotoStream=null;
			try{
				// A non-numeric id fails in parseLong here and is caught below, so the default
				// bitmap becomes the result.
				contactPhotoStream=ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id)));
				cachedBitmap = BitmapFactory.decodeStream(contactPhotoStream);
			}catch(Exception e){
				ThrowableExtension.printStackTrace(e);
			}finally{
				FileUtil2.closeQuietly(contactPhotoStream);
			}
			if(cachedBitmap==null){
				LogUtils.info("没读到联系人的图，用默认的图");
				result=defaultBitmap;
			}else{
				result=cachedBitmap;
			}
			LogUtils.info("读到联系人的图，放到缓存");
			// Caches the default bitmap as well when no photo was found, so later calls return it
			// without opening the provider again.
			ImageLoader.getInstance().putBitmap(key,result);
		}
		return result;
	}
	
	private static class ContactsChangeObserver extends ContentObserver{
		public ContactsChangeObserver(Handler handler){
			super(handler);
		}
		@Override
		public void onChange(boolean selfChange){
			super.onChange(selfChange);
			LogUtils.info("Observer:onChange:"+selfChange+", Thread:"+Thread.currentThread());
			// Runs on mainHandler's thread; dropping the cache makes the next getContactsAsync
			// call query again.
			clearCache();
		}
	}
}
