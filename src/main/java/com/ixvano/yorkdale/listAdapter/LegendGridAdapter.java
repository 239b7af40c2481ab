/*
 * Fills grid cells for map legend pins, each cell showing a tile image and a title. Tile images
 * are decoded from drawable resources at the column's size in pixels. They are kept in an
 * in-memory LRU cache keyed by resource id, so scrolling back to a cell reuses the decoded bitmap
 * instead of decoding it again. Cells are recycled through a holder stored in the view's tag.
 */
package com.ixvano.yorkdale.listAdapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvano.mfmall.utility.Utility;
import com.ixvano.yorkdale.R;
import com.ixvano.yorkdale.fragment.MapFragment;

import java.util.ArrayList;

public class LegendGridAdapter extends ArrayAdapter<MapFragment.MapLegendPin>{
		
	private ViewHolder viewHolder = null;
	  
	/* Local variable */
	private Activity mActivity;
	public ArrayList<MapFragment.MapLegendPin> mMapLegendPinAl;
	int miColumnWidth;
	/**
	 * Keyed by the tile's drawable resource id; each adapter instance has its own cache.
	 */
	private LruCache<Integer, Bitmap> mMemoryCache;
	
    public LegendGridAdapter(Activity act, ArrayList<MapFragment.MapLegendPin> al, int columnWidth) {
        super(act, R.layout.list_join_image_grid_cell, al);
        
		mActivity = act;
		mMapLegendPinAl = al;
		miColumnWidth = columnWidth;
		
		// The VM's heap limit in kilobytes, which matches the units that sizeOf returns.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// The cache may use all of the available memory
		final int cacheSize = maxMemory;
		
	    mMemoryCache = new LruCache<Integer, Bitmap>(cacheSize) 
	    {

            @Override
            protected int sizeOf(Integer key, Bitmap bitmap) 
            {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
	    };
    }
    
    public class ViewHolder{
		//Image View and label
		ImageView imageView;   
		TextView label;
	}
    
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) 
    {
    	View v = convertView;
        //Each view has a holder to avoid a lot of calls
        if (convertView == null)
        {	
        	viewHolder = new ViewHolder();
            v = mActivity.getLayoutInflater().inflate(R.layout.list_join_image_grid_cell, null);
            
            viewHolder.imageView = (ImageView)v.findViewById(R.id.imageView); 
            viewHolder.label = (TextView)v.findViewById(R.id.menu_label);
            //Set the holder to the view
            v.setTag(viewHolder);
        }
        else{
        	viewHolder = (ViewHolder)v.getTag();
        }   
        
        // Load bitmap
        Bitmap bitmap = getBitmapFromMemCache(mMapLegendPinAl.get(position).legendTile);
    	
    	// On a cache miss the resource is decoded down to miColumnWidth dp, converted to pixels,
    	// in both width and height. The result is then stored, so later binds of the same tile hit
    	// the cache.
    	if(bitmap == null)
    	{
	        bitmap = Utility.decodeSampledBitmapFromResource(
	        				mActivity.getResources(), 
	        				mMapLegendPinAl.get(position).legendTile,
	        				getPixels(miColumnWidth), 
	        				getPixels(miColumnWidth));
	
	        addBitmapToMemoryCache(mMapLegendPinAl.get(position).legendTile, bitmap);
    	}
    	
        viewHolder.imageView.setImageBitmap(bitmap);
        
        viewHolder.label.setText(mMapLegendPinAl.get(position).legendTitle);

        return v;
    }
    
    private void addBitmapToMemoryCache(int key, Bitmap bitmap) 
    {
        // Puts the bitmap only when the key is absent, so the first bitmap stored for a resource
        // id stays until the cache evicts it.
        if (getBitmapFromMemCache(key) == null) 
        {
            mMemoryCache.put(key, bitmap);
        }
    }

    private Bitmap getBitmapFromMemCache(int key) 
    {
        return mMemoryCache.get(key);
    }
    
    /**
     * Converts dp to pixels with the screen density: 48 dp at density 2.0 gives 96 px, and
     * fractional results are truncated.
     */
    private int getPixels(int dipValue) 
    {
    	Resources r = mActivity.getResources();
    	int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, r.getDisplayMetrics());
    	return px;
    }
}
