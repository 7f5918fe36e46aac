/*
 * Shows a grid of labels in a dialog, lets the user toggle any number of them, and hands the
 * chosen labels to a callback when the confirm button is pressed. The dialog keeps its own copy of
 * the label list, and the adapter holds that same list object, so notifyDataListChange can swap
 * contents in place. Selection lives in two parallel lists, one of label objects and one of grid
 * positions. getView reads the positions to draw highlights, and initBtnState reads them to enable
 * or grey out the button.
 */
package com.pelmetro.homecloud.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.manager.ToolsDatabaseManager.LabelInfo;

import java.util.ArrayList;
import java.util.List;

public class LabelDialog extends Dialog{

    
    private Context context;
    private Button Label_btn;
    public LabelAdapter adapter;
    public  GridView Label_gv;
    /**
     * Copy of the labels passed in; the adapter holds this same list object, so clearing and
     * refilling it changes what the grid shows.
     */
    private List<LabelInfo.Labels> list = new ArrayList<>();
    /**
     * Labels currently selected, in tap order; this is what the callback receives.
     */
    private List<LabelInfo.Labels> Mlist = new ArrayList<>();
    // positions of the selected items, kept as strings
    private List<String> nList = new ArrayList<>();
    
    private LabelDialogInfo labelDialogInfo;
    
    /**
     * Receives the selected labels when the confirm button is pressed, just before the dialog
     * dismisses itself.
     */
    public interface LabelDialogInfo{
        public void getLabelMessage(List<LabelInfo.Labels> list);
    }
    
    public LabelDialog(Context context, List<LabelInfo.Labels> list,LabelDialogInfo labelDialogInfo) {
        super(context, R.style.Label_code);
        this.context = context;
        this.list.addAll(list);
        this.labelDialogInfo = labelDialogInfo;
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.label_layout);
        initData();
        // initData has to run first so that Label_gv is found before the adapter is attached to
        // it.
        adapter = new LabelAdapter(list);
        Label_gv.setAdapter(adapter);
        
    }
    
    private void initData() {
        Label_gv = (GridView) findViewById(R.id.label_gv);
        Label_btn = (Button) findViewById(R.id.label_btn);
        Label_btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Does nothing while no label is selected, so the callback never receives an empty
                // list.
                if(Mlist!=null&&Mlist.size()>0){
                    labelDialogInfo.getLabelMessage(Mlist);
                    dismiss();
                }
            }
        });
        
        // This runs after setOnClickListener because that call makes the button clickable;
        // initBtnState can then turn clickability off again while nothing is selected.
        initBtnState();
    }

    private void initBtnState() {
        if(nList.size()>0){
            Label_btn.setBackgroundResource(R.drawable.btn_blue_lable);
            Label_btn.setTextColor(Color.WHITE);
            Label_btn.setClickable(true);
        }else{
            Label_btn.setBackgroundResource(R.drawable.btn_while_lable);
            Label_btn.setTextColor(Color.GRAY);
            Label_btn.setClickable(false);
        }
    }

    public void notifyDataListChange(List<LabelInfo.Labels> mlsit){
        // A list of the same size whose labels are all already present counts as unchanged,
        // compared by the labels' equals, so the selection is kept and only redrawn; any other
        // list resets the selection.
        if(mlsit.size()==list.size()&&list.containsAll(mlsit)){
           if (adapter != null) {
             adapter.notifyDataSetChanged();
            }
        }else {
            // The selection is cleared because the stored positions would otherwise point at
            // different labels in the new list.
            list.clear();
            nList.clear();
            Mlist.clear();
            list.addAll(mlsit);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
     
    }
    
    class LabelAdapter extends BaseAdapter{
        private List<LabelInfo.Labels> mlist;
        private LayoutInflater inflater;
        
        public LabelAdapter(List<LabelInfo.Labels> list) {
         mlist=list;
         inflater = LayoutInflater.from(context);
        }
        
        @Override
        public int getCount() {
            return mlist != null && mlist.size() >= 0 ? mlist.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.label_item, null);
                holder.item_tv = (TextView) convertView.findViewById(R.id.lable_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
             holder.item_tv.setText(mlist.get(position).LableName);
             // Recycled views keep their last colours, so each call first paints the unselected
             // style and then repaints the cell blue if its position is in nList.
             holder.item_tv.setTextColor(Color.BLACK);
             holder.item_tv.setBackgroundResource(R.drawable.btn_notclick);
            if(nList.size()>0){
            	for(int i=0;i<nList.size();i++){
            		// For example, after taps on positions 2 and 5, nList is ["2", "5"], so only
            		// those two cells are highlighted.
            		if(Integer.parseInt(nList.get(i))==position){
            		   holder.item_tv.setTextColor(Color.parseColor("#4b95f2"));
            		   holder.item_tv.setBackgroundResource(R.drawable.btn_isclick);
            		}
            	}
            }
            
            holder.item_tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping toggles the label: a selected label is removed from both lists, with
					// the position string removed by equals rather than by index; otherwise it is
					// appended to both.
					if(Mlist.contains(mlist.get(position))){
						Mlist.remove(mlist.get(position));
						nList.remove(""+position);
					}else{
					  Mlist.add(mlist.get(position));
					  nList.add(""+position);
					}
					adapter.notifyDataSetChanged();
					adapter.notifyDataSetInvalidated();
					// Refreshes the button so it turns blue and clickable on the first selection
					// and grey again when the last one is removed.
					initBtnState();
				}
			});
             
            return convertView;
        }
        
        class ViewHolder{
        	  TextView item_tv;
        }
    }
    
}
