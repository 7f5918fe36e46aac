/*
 * Shows the images of a construction contract in a three-column grid. The images come either from
 * an image string passed in the intent or from a server request keyed by an id. onCreate reads
 * both intent extras, then initViews wires up the presenter, adapter and list and picks the
 * source. The presenter answers through the ContractLoadView callbacks, which switch the base
 * activity between its loading, success, empty and failure states.
 */
package com.solvivo.jc.contract.ui;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvivo.home.R;
import com.solvivo.jc.activity.BaseActivity;
import com.solvivo.jc.contract.GridSpacingItemDecoration;
import com.solvivo.jc.contract.adapter.ContractImageAdapter;
import com.solvivo.jc.contract.presenter.ContractPresenter;
import com.solvivo.jc.contract.view.ContractLoadView;
import com.solvivo.jc.entity.ZhuangXiuBaoContractInfo;
import com.solvivo.jc.utils.RequestBuilder;
import com.solvivo.jc.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 施工合同页面
 */
public class ConstructeContractActivity extends BaseActivity implements ContractLoadView{

    private RecyclerView recyclerView;
    private ContractPresenter presenter;
    private String zxbId;
    private ContractImageAdapter contractAdapter;
    private String contractImages = "";
    /**
     * The adapter is given this same list object, so it must be refilled in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<ZhuangXiuBaoContractInfo.ImgList> imgList = new ArrayList<>();
    private RequestBuilder apiRequestUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseView(R.layout.constructecontractactivity_layout);
        setBaseTitle("施工合同");
        // Either extra may be absent, giving null; initViews treats a null or empty id as meaning
        // no server request.
        zxbId = getIntent().getStringExtra("ZXB_Id");
        contractImages = getIntent().getStringExtra("ContractImages");
        initViews();
    }

    private void initViews() {
        apiRequestUtils = RequestBuilder.getInstance();
        presenter = new ContractPresenter(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        contractAdapter = new ContractImageAdapter(this, imgList);
        recyclerView.setAdapter(contractAdapter);
        // 没有装修保ID时直接使用传入的合同图片
        if(StringUtils.isNullOrEmpty(zxbId)){
            presenter.loadLocalImages(contractImages);
        }else{
            loadContract();
        }
    }

    private void loadContract() {
        HashMap<String,String> hashMap = new HashMap<String,String>();
        hashMap.put("ZXB_Id",zxbId);
        // The request carries only the id; the presenter performs it and reports back through
        // showLoading, showContracts, showEmpty or showFailure.
        presenter.requestContract(apiRequestUtils.build("v4.5", true, "ZhuangXiuBaoContract", hashMap,true));
    }

    @Override
    public void showLoading() {
        UI_Start();
    }

    @Override
    public void showContracts(List<ZhuangXiuBaoContractInfo.ImgList> info) {
        UI_Success();
        // Clear plus addAll replaces the contents without replacing the list the adapter holds, so
        // a repeated load does not append duplicates.
        imgList.clear();
        imgList.addAll(info);
        contractAdapter.notifyDataSetChanged();
    }

    @Override
    public void showEmpty() {
        UI_Empty("暂无数据",0);
    }

    @Override
    public void showFailure(String failureStr) {
        // The retry click runs loadContract again with the id read in onCreate.
        UI_Failure(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadContract();
            }
        });
    }

}
