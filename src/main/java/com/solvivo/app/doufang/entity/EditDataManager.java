/*
 * Keeps the editing session in one shared instance. That state covers the clip list, time filters,
 * filter, pitch and theme names, music and gains, captions, stickers, compile height, timeline
 * size and two timelines. The getters for clips, time filters and timeline size return copies,
 * while the caption and sticker getters return the stored lists themselves. clear() puts most
 * values back to their construction defaults but leaves mainTimeline and timelineSize as they are.
 * The delete timeline is owned here: replacing it or clearing it first removes the old one from
 * the NvsStreamingContext.
 */
package com.solvivo.app.doufang.entity;

import com.meicam.sdk.NvsSize;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;

import java.io.Serializable;
import java.util.ArrayList;

public class EditDataManager implements Serializable{
    /**
     * init() and instance() both fill this field, so both return the same object. Because it is
     * static, it is not part of the serialized form.
     */
    private static EditDataManager sInstance;
    public static final int TIMELINE_WIDTH  = 1080;
    public static final int TIMELINE_HEIGHT  = 1920;
    private float fontSize = 60;
    /**
     * Created empty in the constructor. setClipInfoData replaces it by reference, so addClip and
     * removeClip then change the caller's list.
     */
    private ArrayList<ClipInfo> clipInfoData;
    private boolean mute = false;
    private TimeFxInfo timeFxInfo = new TimeFxInfo();
    private ArrayList<TimeFilterInfo> timeFilterInfos = new ArrayList<>();
    /**
     * A list of filter lists. gettlFilterOperateList copies both levels, so the nested lists
     * handed out are never the stored ones.
     */
    private ArrayList<ArrayList<TimeFilterInfo>> filterOperateList = new ArrayList<ArrayList<TimeFilterInfo>>();
    private String filter;//滤镜
    private String pitchFx;//变声
    private String theme;//主题
    /**
     * Both gains start at 1.0f, and clear() sets them back to 1.0f.
     */
    private float musicSoundGain = 1.0f;
    private float originAudioGain = 1.0f;
    private MaterialInfo musicInfo = null;
    /**
     * Starts at 1920, and clear() sets it back to 1920, so a cleared session compiles at the same
     * height as a new one.
     */
    private int compileHeight = TIMELINE_HEIGHT;
    /**
     * Starts at 1080x1920. The getter hands out a copy, and setTimelineSize writes into this
     * object instead of keeping the caller's.
     */
    private NvsSize timelineSize = new NvsSize(TIMELINE_WIDTH, TIMELINE_HEIGHT);
    private ArrayList<CaptionInfo> captionArray = new ArrayList<>();//文字
    private ArrayList<StickerInfo> stickerArray = new ArrayList<>();//贴纸
    private NvsTimeline mainTimeline;//主时间线
    /**
     * Removed from the streaming context whenever it is replaced through setDeleteTimeline or
     * dropped through setLastTimeline.
     */
    private NvsTimeline deleteTimeline;
    private EditDataManager(){
        clipInfoData = new ArrayList<>();

    }

    public void setClipInfoData(ArrayList<ClipInfo> clipInfos){
        clipInfoData = clipInfos;
    }

    /**
     * 返回片段信息的副本
     */
    public ArrayList<ClipInfo> getClipInfoData(){
        // Only these seven values are carried over to each new ClipInfo. For example, changing the
        // speed of a returned clip leaves the stored clip at its old speed.
        ArrayList<ClipInfo> data = new ArrayList<>();
        for(ClipInfo clipInfo : clipInfoData){
            ClipInfo newInfo = new ClipInfo();
            newInfo.isRecFile = clipInfo.isRecFile;
            newInfo.rotation = clipInfo.rotation;
            newInfo.setFilePath(clipInfo.getFilePath());
            newInfo.setMute(clipInfo.getMute());
            newInfo.setSpeed(clipInfo.getSpeed());
            newInfo.changeTrimIn(clipInfo.getTrimIn());
            newInfo.changeTrimOut(clipInfo.getTrimOut());
            data.add(newInfo);
        }
        return data;
    }
    /**
     * Works on the stored clips, not on copies. Every clip gets trim in and trim out set to -1.
     */
    public void resetTrimInfo(){
        for(int i=0;i<clipInfoData.size();i++){
            ClipInfo clipInfo = clipInfoData.get(i);
            clipInfo.changeTrimIn(-1L);
            clipInfo.changeTrimOut(-1L);
        }
    }

    /**
     * Captions, stickers and clips are cleared in place, so lists installed through the setters
     * are emptied too. mainTimeline and timelineSize are not touched.
     */
    public void clear(){
        removeAllClip();
        clearCaption();
        clearSticker();
        musicInfo = null;
        mute = false;
        fontSize = 60;
        musicSoundGain = 1.0f;
        originAudioGain = 1.0f;
        // Same as the 1920 set at construction.
        compileHeight = TIMELINE_HEIGHT;
        // A fresh object brings timeFxMode back to 0 and timelineFxPosition back to -1.
        timeFxInfo = new TimeFxInfo();
        // These null checks are needed because setTimeFilterInfos and settlFilterOperateList can
        // install null.
        if(timeFilterInfos != null){
            timeFilterInfos.clear();
        }
        if(filterOperateList != null){
            filterOperateList.clear();
        }
        // The old delete timeline is removed from the streaming context and the reference is
        // dropped, as in setDeleteTimeline.
        setLastTimeline();
        filter = null;
        pitchFx = null;
        theme = null;
    }

    /**
     * 添加片段
     */
    public void addClip(ClipInfo clipInfo){clipInfoData.add(clipInfo);}

    /**
     * 删除片段
     */
    public void removeClip(int index){
        // An index at or past the end is ignored without error. For example, with 3 clips,
        // removeClip(3) does nothing.
        if(index < clipInfoData.size()){
            clipInfoData.remove(index);
        }
    }

    /**
     * 删除全部片段
     */
    public void removeAllClip(){clipInfoData.clear();}

    /**
     * 获取对应片段信息
     */
    public ClipInfo getClipByIndex(int index){
        // Returns the stored clip, not a copy, or null when the index is at or past the end.
        if(index < clipInfoData.size()){
            return clipInfoData.get(index);
        }
        return null;
    }

    public void setFontSize(float fontSize){this.fontSize = fontSize;}

    public float getFontSize(){return fontSize;}

    public int getClipCount(){return clipInfoData.size();}

    public void setMusicInfo(MaterialInfo materialInfo){musicInfo = materialInfo;}

    /**
     * 设置滤镜
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }
    public String getFilter() {
        return filter;
    }
    /**
     * 设置变声
     */
    public void setPitchFx(String pitchFx) {
        this.pitchFx = pitchFx;
    }
    public String getPitchFx() {
        return pitchFx;
    }
    /**
     * 保存主题
     */
    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getTheme() {
        return theme;
    }


    public MaterialInfo getMusicInfo(){return musicInfo;}

    /**
     * When the field is null, a new TimeFxInfo is returned but not stored, so changes made to it
     * are lost.
     */
    public TimeFxInfo getTimeFxInfo(){return timeFxInfo == null ? new TimeFxInfo() : timeFxInfo;}

    public void setTimeFxInfo(TimeFxInfo timeFxInfo){this.timeFxInfo = timeFxInfo;}

    /**
     * A null list yields an empty list. Otherwise each entry is rebuilt through the constructor,
     * so changing the in or out point of a returned filter leaves the stored one unchanged.
     */
    public ArrayList<TimeFilterInfo> getTimeFilterInfos(){
        ArrayList<TimeFilterInfo> tempList = null;
        if(timeFilterInfos == null){
            tempList = new ArrayList<>();
        }else{
            tempList = new ArrayList<>();
            for(int i=0;i<timeFilterInfos.size();i++){
                TimeFilterInfo filterInfo = timeFilterInfos.get(i);
                TimeFilterInfo tempInfo = new TimeFilterInfo(filterInfo.getName(),filterInfo.getInPoint(),filterInfo.getOutPoint(),filterInfo.addInReverseMode());
                tempList.add(tempInfo);
            }
        }

        return tempList;
    }

    public void setTimeFilterInfos(ArrayList<TimeFilterInfo> timeFilterInfos){this.timeFilterInfos = timeFilterInfos;}

    public void settlFilterOperateList(ArrayList<ArrayList<TimeFilterInfo>> filterOperateList){
        this.filterOperateList = filterOperateList;
    }

    public ArrayList<ArrayList<TimeFilterInfo>> gettlFilterOperateList(){
        ArrayList<ArrayList<TimeFilterInfo>> tempList = null;
        if(filterOperateList == null){
            tempList = new ArrayList<>();
        }else{
            tempList = new ArrayList<>();
            for(int i=0;i<filterOperateList.size();i++){
                ArrayList<TimeFilterInfo> filterInfos = filterOperateList.get(i);
                ArrayList<TimeFilterInfo> newFilterList = new ArrayList<>();
                for(int j=0;j<filterInfos.size();j++){
                    TimeFilterInfo filterInfo = filterInfos.get(j);
                    TimeFilterInfo newInfo = new TimeFilterInfo(filterInfo.getName(),filterInfo.getInPoint(),filterInfo.getOutPoint(),filterInfo.addInReverseMode());
                    newFilterList.add(newInfo);
                }
                tempList.add(newFilterList);
            }
        }
        return tempList;
    }

    public float getMusicSoundGain() {
        return musicSoundGain;
    }

    public void setMusicSoundGain(float musicSoundGain) {
        this.musicSoundGain = musicSoundGain;
    }

    public float getOriginAudioGain() {
        return originAudioGain;
    }

    public void setOriginAudioGain(float originAudioGain) {
        this.originAudioGain = originAudioGain;
    }

    public void addCaption(CaptionInfo captionInfo){captionArray.add(captionInfo);}

    public void clearCaption(){captionArray.clear();}

    public void setCaptionArray(ArrayList<CaptionInfo> captionArray) {
        this.captionArray = captionArray;
    }

    /**
     * Returns the live list, so adding to or removing from it changes the session directly. The
     * same holds for getStickerArray.
     */
    public ArrayList<CaptionInfo> getCaptionArray(){return captionArray;}

    public void addSticker(StickerInfo stickerInfo){stickerArray.add(stickerInfo);}

    public void clearSticker(){stickerArray.clear();}

    public void setStickerArray(ArrayList<StickerInfo> stickerArray) {
        this.stickerArray = stickerArray;
    }

    public ArrayList<StickerInfo> getStickerArray(){return stickerArray;}

    public void setMute(boolean mute){this.mute = mute;}

    public boolean getMute(){return mute;}

    public int getCompileHeight(){return compileHeight;}

    public void setCompileHeight(int height){compileHeight = height;}

    /**
     * size must be non-null, since its width and height are read. The values are copied, so the
     * caller's NvsSize is never kept.
     */
    public void setTimelineSize(NvsSize size) {
        if(timelineSize == null){
            timelineSize = new NvsSize(size.width,size.height);
        }else{
            timelineSize.width = size.width;
            timelineSize.height = size.height;
        }

    }

    public NvsSize getTimelineSize() {
        // Starts at 1080x1920 so that a null timelineSize still yields the default size.
        NvsSize newSize = new NvsSize(TIMELINE_WIDTH,TIMELINE_HEIGHT);
        if(timelineSize != null){
            newSize.width = timelineSize.width;
            newSize.height = timelineSize.height;
        }
        return newSize;
    }

    /**
     * clear() does not call this, so a custom timeline size survives clear().
     */
    public void resetTimelineSize() {
        timelineSize = new NvsSize(TIMELINE_WIDTH,TIMELINE_HEIGHT);
    }
    public void setMainTimeline(NvsTimeline timeline){mainTimeline = timeline;}
    public NvsTimeline getMainTimeline(){return mainTimeline;}
    public NvsTimeline getDeleteTimeline() {return deleteTimeline;}
    /**
     * The old timeline is removed from the context before the reference is replaced. If there is
     * no context instance, the old one is only dropped.
     */
    public void setDeleteTimeline(NvsTimeline timeline) {
        // 先从流媒体上下文中移除旧的时间线
        if(deleteTimeline != null) {
            NvsStreamingContext nvsStreamingContext = NvsStreamingContext.getInstance();
            if(nvsStreamingContext != null)
                nvsStreamingContext.removeTimeline(deleteTimeline);
        }
        this.deleteTimeline = timeline;
    }
    public void setLastTimeline(){
        if(deleteTimeline != null) {
            NvsStreamingContext nvsStreamingContext = NvsStreamingContext.getInstance();
            if(nvsStreamingContext != null)
                nvsStreamingContext.removeTimeline(deleteTimeline);
        }
        deleteTimeline = null;
    }

    /**
     * Uses double-checked locking on the class, so concurrent first calls build only one instance.
     */
    public static EditDataManager init() {
        if(sInstance == null){
            synchronized (EditDataManager.class){
                if(sInstance == null) {
                    sInstance = new EditDataManager();
                }
            }
        }
        return sInstance;
    }
    /**
     * Performs the same lazy creation as init() but without locking.
     */
    public static EditDataManager instance() {
        if (sInstance == null) {
            sInstance = new EditDataManager();
        }
        return sInstance;
    }
}
