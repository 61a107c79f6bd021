package com.solvirel.mynaijapackdroidtabapp.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.solvirel.mynaijapackdroidtabapp.R;
import com.solvirel.mynaijapackdroidtabapp.util.cachefactory.FileCache;
import com.solvirel.mynaijapackdroidtabapp.util.cachefactory.MemoryCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class is responsible for presenting images to the UI
 * It contains mechanisms for loading them into the UI asynchronously
 */
public class ImageLoader {
    /**
     * Lookup order is memory, then file cache, then network. Results land on the UI thread.
     */
    private MemoryCache memoryCache = new MemoryCache();
    private FileCache fileCache;
    // This is the size that we'd like to compress the image to
    private final int REQUIRED_SIZE = 70;
    private final int defaultImgId = R.drawable.no_logo;
    /**
     * Maps each view to the URL it was last asked to show. The keys are weak so discarded views
     * can be collected. The map is synchronized because loader threads read it while the UI thread
     * writes.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(
            new WeakHashMap<ImageView, String>());
    private ExecutorService executorService;
    
    public ImageLoader(Context context){
        fileCache = new FileCache(context);
        // At most 7 downloads run at once; further requests wait in the queue.
        executorService=Executors.newFixedThreadPool(7);
    }
    
    /**
     * Must be called on the UI thread, since it sets the image directly. A cache miss shows the
     * placeholder until the loader finishes.
     */
    public void DisplayImage(String url, ImageView imageView){
    	Bitmap bitmap = memoryCache.get(url);
    	if(bitmap != null){
    		imageView.setImageBitmap(bitmap);
    		imageViews.put(imageView, url);
    	}
    	else
    	{
    		// Recorded before queuing so the loader's reuse check sees this as the latest request.
    		imageViews.put(imageView, url);
            queuePhoto(url, imageView);
            imageView.setImageResource(defaultImgId);
    	}         
    }
        
	private void queuePhoto(String url, ImageView imageView)
    {
        ImageToLoad photo = new ImageToLoad(url, imageView);
        executorService.submit(new PhotosLoader(photo));
    }
	
	private class ImageToLoad{
        public String url;
        public ImageView imageView;
        
        public ImageToLoad(String url, ImageView imageView){
            this.url = url;
            this.imageView = imageView;
        }
  }
    
	class PhotosLoader implements Runnable {
        private ImageToLoad image2Load;
        
        public PhotosLoader(ImageToLoad image2Load){
            this.image2Load = image2Load;
        }
        
        @Override
        public void run() {
            // Skips the work if the view was rebound to another URL before this task started.
            if(imageViewReused(image2Load))
                return;
            Bitmap bmp = getBitmap(image2Load.url);
            // Cached before the second reuse check, so a finished download is kept even when this
            // view no longer wants it.
            memoryCache.put(image2Load.url, bmp);
            // Checked again because the download may take long enough for the view to be reused.
            if(imageViewReused(image2Load))
                return;
            BitmapDisplayer displayer = new BitmapDisplayer(bmp, image2Load);
            // The view's context must be an Activity, or this cast throws ClassCastException.
            Activity activity = (Activity)image2Load.imageView.getContext();
            activity.runOnUiThread(displayer);
        }
    }
	
	/**
	 * Gets the image from the file cache, downloading it from the server if needed
	 * @param imgUrl image URL which is to be fetched
	 * @return Bitmap object as downloaded image
	 */
	private Bitmap getBitmap(String imgUrl) {  
	    // The same URL always maps to the same file.
	    File imgFile = fileCache.getFile(imgUrl);
	    
	    // from SD cache
	    Bitmap bitmap = imageDecoderAndResizer(imgFile);
	    // A missing file or one that cannot be decoded gives null here, which leads to a download.
	    if(bitmap != null)
	        return bitmap;
	    
	    // from web
	    try (InputStream iStream = getImageFromURL(imgUrl);
	         OutputStream oStream = new FileOutputStream(imgFile)) {
	        copyStream(iStream, oStream);
	        // Closed before decoding so the written bytes are complete on disk. The second close
	        // from the try block does nothing further.
	        oStream.close();
	        return imageDecoderAndResizer(imgFile);
	    } catch (Exception ex){
	       ex.printStackTrace();
	       // A download cut short leaves no partial file in the cache
	       imgFile.delete();
	       return null;
	    }
	}
	
	/**
	 * Opens a connection to the image URL
	 * @param url Image URL
	 * @return InputStream object which has image data
	 * @throws MalformedURLException If url is distorted
	 * @throws IOException If IO from HTTP connection cannot be performed
	 */
	private InputStream getImageFromURL(String url) throws MalformedURLException, IOException {
		URL imageUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
		// Allows 30 seconds each for connecting and for reading.
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		// Redirects are followed only within the same protocol, so an http to https redirect is
		// not followed.
		conn.setInstanceFollowRedirects(true);
		return conn.getInputStream();
	}
	
	/**
	 * Decodes the image file, down-sampling it by a power of 2
	 * @param imgFile Binary file
	 * @return Bitmap object as down-sampled decoded image
	 */
	private Bitmap imageDecoderAndResizer(File imgFile) {
	    Bitmap bitmap = null;
		try {
	        //decode image size
	        BitmapFactory.Options bOpts = new BitmapFactory.Options();
	        // Reads only the dimensions, without allocating pixel memory.
	        bOpts.inJustDecodeBounds = true;
	        FileInputStream boundsStream = new FileInputStream(imgFile);
	        BitmapFactory.decodeStream(boundsStream,null,bOpts);
	        boundsStream.close();

	        // Find the correct scale value. It should be the power of 2.
	        int imgWidth = bOpts.outWidth;
	        int imgHeight = bOpts.outHeight;
	        // The scale is halved while both halves stay at least 70. For example, 500x300 becomes
	        // 250x150 and then 125x75, so the scale is 4. A side under 140 keeps the scale at 1.
	        int scaleValue = 1;
	        while(true){
	            // An unreadable header leaves the sizes at -1, so the loop stops at once with a
	            // scale of 1.
	            if(imgWidth/2<REQUIRED_SIZE || imgHeight/2<REQUIRED_SIZE)
	                break;
	            imgWidth/=2;
	            imgHeight/=2;
	            scaleValue*=2;
	        }

	        //decode with inSampleSize
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        // The decoder keeps every Nth pixel each way, so a scale of 4 yields one sixteenth of
	        // the pixels.
	        o2.inSampleSize=scaleValue;
	        FileInputStream imgStream = new FileInputStream(imgFile);
	        bitmap = BitmapFactory.decodeStream(imgStream, null, o2);
	        imgStream.close();
	        return bitmap;
	    } catch (IOException e) {
	    		e.printStackTrace();
	    }
		return bitmap;
	}
	
	/**
	 * Checks whether image is reused or not
	 * @param image2Load Image to be loaded object
	 * @return True if image reused
	 */
	boolean imageViewReused(ImageToLoad image2Load){
        // Counts as reused when the view has no entry or now maps to a different URL.
        String tag=imageViews.get(image2Load.imageView);
        if(tag==null || !tag.equals(image2Load.url))
            return true;
        return false;
    }
	
	/**
	 * A binary stream copier
	 * @param is InputStream
	 * @param os OutputStream
	 */
	private void copyStream(InputStream is, OutputStream os) throws IOException
	{
	    try
	    {
	        // Copies in 1 KB chunks until read returns -1.
	        byte[] buffer = new byte[1024];
	        while(true)
	        {
	            int count = is.read(buffer, 0, buffer.length);
	            if(count == -1) break;
	            os.write(buffer, 0, count);
	        }
	    }
	    catch(Exception ex){
	        // Rethrown with its cause, so getBitmap deletes the partly written file.
	        throw new IOException("Image download cut short", ex);
	    }
	}
	
	class BitmapDisplayer implements Runnable{
        Bitmap bitmap;
        ImageToLoad image2Load;
        public BitmapDisplayer(Bitmap b, ImageToLoad p){bitmap=b;image2Load = p;}

        public void run(){
            // Checked again on the UI thread, because the view may have been rebound while this
            // waited.
            if(imageViewReused(image2Load))
                return;
            // A failed download or decode shows the placeholder.
            if(bitmap != null)
                image2Load.imageView.setImageBitmap(bitmap);
            else
                image2Load.imageView.setImageResource(defaultImgId);
        }
    }

	/**
	 * Clears the cache (Memory cache + File Cache)
	 */
    public void clearCache() {
        memoryCache.clear();
        fileCache.clear();
    }
}
