/*
 * Lets the user pick photos from the device image store, grouped by album, and hands the chosen
 * file paths back to the activity that started this one. getPhotoAlbum queries MediaStore once in
 * onCreate, and the main grid adapter and the tap listener both index the resulting album list.
 * Each tap flips one photo's select flag and keeps paths, ids and gl_arr in step. It then calls
 * inite to relabel the confirm button and resize the bottom strip of chosen photos. Confirm
 * returns paths under "paths" with RESULT_CODE.
 */
package com.solvivo.home.activity;

import com.solvivo.jc.activity.ChangeSiteActivity;
import com.solvivo.jc.activity.AddConstructionSiteActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.adapter.PhotoListAdappter;
import com.solvivo.jc.entity.PhotoAibum;
import com.solvivo.jc.entity.PhotoItem;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContractdetailAllPotoActivity extends BaseActivity {

    /**
     * Result code passed to setResult together with the intent that carries the chosen paths.
     */
    protected static final int RESULT_CODE = 102;
    private GridView gv;
    private GridView gl_bottom;
    private Button btn_sure;
    private PhotoListAdappter adapter;
    private TextView tv;
    /**
     * Starts from any photos already flagged as selected when the albums are loaded, then moves up
     * or down by one per tap.
     */
    private int chooseNum = 0;
    private LayoutInflater inflater;
    private List<PhotoAibum> aibumList;
    /**
     * Chosen PhotoItem objects in tap order. They are shared with gl_adapter, and their count sets
     * the button label and the bottom strip width.
     */
    private ArrayList<PhotoItem> gl_arr = new ArrayList<PhotoItem>();
    private int oldCount=0;//之前已有的照片数量
    private int type = 1;  //1为施工进度，2为变更单
    
    /**
     * getPhotoAlbum reads these columns by position (1 path, 3 photo id, 4 album id, 5 album
     * name), so reordering this array breaks those reads.
     */
    private static final String[] STORE_IMAGES = {
        MediaStore.Images.Media.DISPLAY_NAME,   //图片显示名称
        MediaStore.Images.Media.DATA,           //图片的绝对地址
        MediaStore.Images.Media.LONGITUDE,      //经度
        MediaStore.Images.Media._ID,            //图片的id
        MediaStore.Images.Media.BUCKET_ID,      //每个相册的id
        MediaStore.Images.Media.BUCKET_DISPLAY_NAME     // 手机内的相册名称
        
    };
    PhotoListAdappter gl_adapter=new PhotoListAdappter(ContractdetailAllPotoActivity.this, aibumList, gl_arr);;
    /**
     * Kept parallel to the selection: the tap listener adds and removes a photo's path here and
     * its id as a string in ids. Only paths is returned on confirm.
     */
    private ArrayList<String> paths = new ArrayList<String>();
    private ArrayList<String> ids = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_photoalbum_gridview);
        baseLayout.setTitle("相机胶卷");
        baseLayout.setLeft1("返回");
        btn_sure = (Button) findViewById(R.id.btn_sure);
        // Albums must be loaded before the selection count and before the adapter is built,
        // because both walk this list.
        aibumList = ContractdetailAllPotoActivity.this.getPhotoAlbum();
        for (int i = 0; i < aibumList.size(); i++) {
            for (int j = 0; j < aibumList.get(i).getBitList().size(); j++) {
                if (aibumList.get(i).getBitList().get(j).isSelect() == true) {
                    chooseNum++;
                }
            }
        }

        Intent intent = getIntent();
        // Both extras have defaults, so a caller that omits them gets count 0 and type 1.
        oldCount = intent.getIntExtra("count",0);
        type = intent.getIntExtra("type",1);
        gv = (GridView) findViewById(R.id.photo_gridview);
        gl_bottom = (GridView) findViewById(R.id.gl_bottom);

        // The tap listener assumes grid positions run through aibumList album by album, each
        // album's photos in list order.
        adapter = new PhotoListAdappter(ContractdetailAllPotoActivity.this, aibumList, null);
        
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(gvItemClickListener);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Type 1 targets AddConstructionSiteActivity and every other value targets
                // ChangeSiteActivity. The class only fills the intent's component, and setResult
                // hands the intent back to the starting activity.
                if(type==1){
                	intent.setClass(ContractdetailAllPotoActivity.this, AddConstructionSiteActivity.class);
                }else{
                	intent.setClass(ContractdetailAllPotoActivity.this, ChangeSiteActivity.class);
                }
                intent.putStringArrayListExtra("paths", paths);
                setResult(RESULT_CODE,intent);
                finish();
            }
        });
        // Taps on the chosen-photo strip are received but do nothing.
        gl_bottom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            }
        });
        
        Analytics.AnalyticsTracker.trackPage(UtilsLog.APPNAME+"-"+UtilsLog.version+"-图库页");
    }

    /**
     * Refreshes the confirm label and the bottom strip after gl_arr changes. The adapter is set
     * again so it rebuilds from the current list, and the strip is laid out as one row with one
     * column per chosen photo.
     */
    @SuppressWarnings("static-access")
    private void inite(PhotoItem photoItem, boolean isSeclect) {
        if (isSeclect) {
            btn_sure.setText("确定(" + gl_arr.size() + ")");
        } else {
            btn_sure.setText("确定(" + gl_arr.size() + ")");
        }
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gl_bottom.setAdapter(gl_adapter);
        int size = gl_arr.size();

        int itemWidth = 75;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // Width in pixels is count × (75 + 35) dp × density, for example 3 photos at density 2
        // give 3 × 110 × 2 = 660 px, with each column 75 × 2 = 150 px wide.
        int gridviewWidth = (int) (size * (itemWidth + 35) * density);
        int itemWidth2 = (int) (itemWidth * density);
        android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);

        gl_bottom.setLayoutParams(params); // 设置GridView的布局参数
        gl_bottom.setColumnWidth(itemWidth2); // 设置列宽
        gl_bottom.setHorizontalSpacing(10); // 设置列间距
        // No stretching keeps each column at the fixed width, so the row fills the computed layout
        // width instead of squeezing into the screen.
        gl_bottom.setStretchMode(gl_bottom.NO_STRETCH);
        gl_bottom.setNumColumns(size); // 设置列数  
    }

    /**
     * 点击图库中的gridview的单个照片采用此监听器
     */
    private AdapterView.OnItemClickListener gvItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

            // num ends as the album index, num2 as the index within that album, and num3 counts
            // flat positions. With albums of 3 and 2 photos and position 4, album 0 passes num3 up
            // to 3, then album 1 matches at j=1, giving num=1 and num2=1.
            int num = 0;
            int num2 = 0;
            int num3 = 0;
            boolean result =false;
            // 根据position找出所在相册及相册内的序号
            for (int i = 0; i < aibumList.size(); i++) {
                 num2 = 0;
                for (int j = 0; j < aibumList.get(i).getBitList().size(); j++) {
                 
                        if (num3 == position) {
                            result =true;
                        }
                        if(result){
                            break;
                        }else{
                            num2++;
                        }
                        num3++;
                }
                if(result){
                    break;
                }else{
                    num++;
                }
            }
            
           
            // paths.remove drops the first equal string and gl_arr.remove the same PhotoItem
            // object added earlier, so a deselect undoes the matching select.
            if (aibumList.get(num).getBitList().get(num2).isSelect()) {
                aibumList.get(num).getBitList().get(num2).setSelect(false);
                //从返回集合中删除该照片
                paths.remove(aibumList.get(num).getBitList().get(num2).getPath());
                ids.remove(aibumList.get(num).getBitList().get(num2).getPhotoID()+"");
                
                gl_arr.remove(aibumList.get(num).getBitList().get(num2));
                chooseNum--;
                // inite runs after the flag is changed, so the button label already reflects the
                // new gl_arr size.
                inite(aibumList.get(num).getBitList().get(num2),aibumList.get(num).getBitList().get(num2).isSelect());
            } else {
                aibumList.get(num).getBitList().get(num2).setSelect(true);
                //把该照片加入返回集合
                ids.add(aibumList.get(num).getBitList().get(num2).getPhotoID()+"");
                paths.add(aibumList.get(num).getBitList().get(num2).getPath());
                
                gl_arr.add(aibumList.get(num).getBitList().get(num2));
                chooseNum++;
                inite(aibumList.get(num).getBitList().get(num2),aibumList.get(num).getBitList().get(num2).isSelect());
            }

            // Redraws the main grid so the tapped photo's selection state is shown.
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * 按相册分组读取手机内的照片
     */
    @SuppressWarnings("unused")
    private List<PhotoAibum> getPhotoAlbum() {
        // This local list shadows the field of the same name, and onCreate assigns the returned
        // list to that field.
        List<PhotoAibum> aibumList = new ArrayList<PhotoAibum>();
        Cursor cursor = MediaStore.Images.Media.query(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES);
        Map<String, PhotoAibum> countMap = new HashMap<String, PhotoAibum>();
        // Photos are grouped by album id rather than album name, so two albums sharing a name stay
        // separate.
        while (cursor.moveToNext()) {
            String path = cursor.getString(1);
            String id = cursor.getString(3); //照片id
            String dir_id = cursor.getString(4); //每个相册的id
            String dir = cursor.getString(5);// 手机内的相册名称
            UtilsLog.e("info","id==="+id+"==dir_id=="+dir_id+"==dir=="+dir+"==path="+path);
            // The first photo seen in an album becomes its cover by id, and the album's count
            // starts at "1".
            if (!countMap.containsKey(dir_id)) {
                PhotoAibum pa = new PhotoAibum();
                pa.setName(dir);
                pa.setBitmap(Integer.parseInt(id));      //相册封面
                pa.setCount("1");                       //每个相册内照片数 ，初始为1
                pa.getBitList().add(new PhotoItem(Integer.valueOf(id), path));      //每个相册内照片集合
                countMap.put(dir_id, pa);                                           //每个相册一个相簿
            } else {
                PhotoAibum pa = countMap.get(dir_id);                                  //每个相册一个相簿
                // The count is stored as a string, so each further photo parses it, adds one and
                // writes it back.
                pa.setCount(String.valueOf(Integer.parseInt(pa.getCount()) + 1));
                pa.getBitList().add(new PhotoItem(Integer.valueOf(id), path));
            }
        }
        cursor.close();
        // Album order follows HashMap iteration order, which is unspecified and not the query
        // order.
        Iterable<String> it = countMap.keySet();
        for (String key : it) {
            aibumList.add(countMap.get(key));
        }
        return aibumList;
    }

}
