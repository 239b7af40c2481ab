/*
 * Binds a list of dish entries to grid cells, each showing the same plate image above the title of
 * the dish at its position. Cells are recycled through a holder kept in the view's tag.
 */
package com.ixvano.yorkdale.listAdapter;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvano.yorkdale.R;
import com.ixvano.yorkdale.fragment.DineFragment;

import java.util.ArrayList;

public class DineLegendGridAdapter extends ArrayAdapter<DineFragment.DineDishes>{
		
	private ViewHolder viewHolder = null;
	  
	/* Local variable */
	private Activity mActivity;
	public ArrayList<DineFragment.DineDishes> mDineDishesAl;
	int miColumnWidth;
	
    public DineLegendGridAdapter(Activity act, ArrayList<DineFragment.DineDishes> al, int columnWidth) {
        super(act, R.layout.list_dine_image_grid_cell, al);
        
		mActivity = act;
		mDineDishesAl = al;
		miColumnWidth = columnWidth;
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
            v = mActivity.getLayoutInflater().inflate(R.layout.list_dine_image_grid_cell, null);
            
            viewHolder.imageView = (ImageView)v.findViewById(R.id.imageView); 
            viewHolder.label = (TextView)v.findViewById(R.id.menu_label);
            //Set the holder to the view
            v.setTag(viewHolder);
        }
        else{
        	viewHolder = (ViewHolder)v.getTag();
        }   

        // Load image
        viewHolder.imageView.setImageResource(R.drawable.plate);

        // position must lie within mDineDishesAl, which is the same list handed to the superclass
        // that reports the item count.
        viewHolder.label.setText(mDineDishesAl.get(position).dishTitle);

        return v;
    }

    /**
     * Converts dp to whole pixels using the display density and truncates the result: 10 dp at
     * density 1.5 gives 15 px, and 11 dp gives 16 px (16.5 truncated).
     */
    private int getPixels(int dipValue) 
    {
    	Resources r = mActivity.getResources();
    	int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, r.getDisplayMetrics());
    	return px;
    }
    
}
