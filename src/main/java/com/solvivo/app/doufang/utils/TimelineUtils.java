/*
 * Rebuilds an Nvs timeline from the edit state held by the EditDataManager singleton.
 * applyEditConfig is the entry point and runs the steps in a fixed order: buildClips refills the
 * video and audio tracks, then the filter, the timed effects, the theme, the captions and the
 * stickers are applied. Edit mode 1 reverses the clips, mode 2 inserts a looping segment and mode
 * 3 a speed ramp around an effect position, with window lengths taken from SEGMENT_DURATION.
 * Separate helpers compute output sizes from a video's dimensions.
 */
package com.solvivo.app.doufang.utils;

import android.graphics.PointF;
import android.graphics.RectF;

import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsSize;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineAnimatedSticker;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsTimelineVideoFx;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoTrack;

import com.solvivo.app.doufang.entity.CaptionInfo;
import com.solvivo.app.doufang.entity.ClipInfo;
import com.solvivo.app.doufang.entity.EditDataManager;
import com.solvivo.app.doufang.entity.StickerInfo;
import com.solvivo.app.doufang.entity.TimeFilterInfo;

import java.util.ArrayList;

public class TimelineUtils{
	/**
	 * Length of the speed-ramp middle window; the loop segment uses half of it. It is public and
	 * not final, so any change here alters both effects.
	 */
	public static int SEGMENT_DURATION = 1000000;

	/**
	 * Setting the builtin transition at each clip index to null clears the transition that follows
	 * that clip.
	 */
	public static void removeVideoTransitions(NvsVideoTrack videoTrack){
		for (int i = 0; i < videoTrack.getClipCount(); i++)
			videoTrack.setBuiltinTransition(i, null);
	}

	public static void removeAudioTransitions(NvsAudioTrack audioTrack){
		for (int i = 0; i < audioTrack.getClipCount(); i++)
			audioTrack.setBuiltinTransition(i, null);
	}

	/**
	 * Keeps the source aspect ratio with width fixed at 1080 for landscape or height at 1920 for
	 * portrait. A missing stream or a zero dimension returns 1080x1920 unchanged.
	 */
	public static NvsSize computeSizeFromFileInfo(NvsAVFileInfo fileInfo){
		NvsSize maxSize = new NvsSize(1080, 1920);
		int width = 0;
		int height = 0;
		if (fileInfo != null && fileInfo.getVideoStreamCount() > 0){
			NvsSize videoSize = fileInfo.getVideoStreamDimension(0);
			int rotation = fileInfo.getVideoStreamRotation(0);
			if (rotation == 1 || rotation == 3){
				// if source video is rotated 90 or 270 degree, swap width and height
				width = videoSize.height;
				height = videoSize.width;
			}else{
				width = videoSize.width;
				height = videoSize.height;
			}
		}

		if (width == 0 || height == 0)
			return maxSize;
		else{
			if (height <= width){
				// landscape
				int computedHeight = maxSize.width * height / width;
				// Example: 1920x1080 gives 1080*1080/1920 = 607, which is odd and is raised to
				// 608.
				if (computedHeight % 2 != 0)
					computedHeight++;
				maxSize.height = computedHeight;
			}else{
				// portrait
				int computedWidth = maxSize.height * width / height;
				// Example: 480x854 gives 1920*480/854 = 1079, which is raised to the next multiple
				// of 4, 1080.
				if (computedWidth % 4 != 0)
					computedWidth += 4 - computedWidth % 4;
				maxSize.width = computedWidth;
			}
		}
		return maxSize;
	}

	/**
	 * Scales videoSize along the axis that limits it first so it fits inside boundingSize. A
	 * portrait video with bFlex set returns boundingSize itself, the same object rather than a
	 * copy.
	 */
	public static NvsSize fitSize(NvsSize videoSize, NvsSize boundingSize, boolean bFlex){
		NvsSize destSize = boundingSize;

		if (videoSize.height > videoSize.width && bFlex){
			return destSize;
		}
		NvsSize tmpSize = new NvsSize(videoSize.width, videoSize.height);
		float horizontalExpansion = (float) boundingSize.width / tmpSize.width;
		float verticalExpansion = (float) boundingSize.height / tmpSize.height;
		if (horizontalExpansion < verticalExpansion){
			// Integer math: 1920x1080 fitted into 1080x1920 gives height 1080*1080/1920 = 607 and
			// width 1080.
			tmpSize.height = tmpSize.height * boundingSize.width / tmpSize.width;
			tmpSize.width = boundingSize.width;
			if (tmpSize.height > boundingSize.height)
				tmpSize.height = boundingSize.height;
			destSize = tmpSize;
		}else{
			tmpSize.width = tmpSize.width * boundingSize.height / tmpSize.height;
			tmpSize.height = boundingSize.height;
			if (tmpSize.width > boundingSize.width)
				tmpSize.width = boundingSize.width;
			destSize = tmpSize;
		}
		return destSize;
	}

	/**
	 * Jumps from clip to clip by each clip's out point, so the first clip may begin before
	 * range_start. The walk stops early at a gap or at the end of the track.
	 */
	public static ArrayList<NvsVideoClip> getClipsInRange(long range_start, long range_duration, NvsVideoTrack videoTrack){
		ArrayList<NvsVideoClip> list = new ArrayList<NvsVideoClip>();
		long curTime = range_start;
		while (curTime < range_start + range_duration){
			NvsVideoClip clip = videoTrack.getClipByTimelinePosition(curTime);
			if (clip == null)
				break;
			curTime = clip.getOutPoint();
			list.add(clip);
		}
		return list;
	}

	/**
	 * Returns true without splitting when position is already a clip's in point. The callers rely
	 * on this to make sure a boundary exists there. A null track or an empty position returns
	 * false.
	 */
	public static boolean splitClipAt(long position, NvsVideoTrack videoTrack){
		boolean bRet = false;
		if (videoTrack != null){
			NvsVideoClip clip = videoTrack.getClipByTimelinePosition(position);
			if (clip != null){
				if (clip.getInPoint() == position)
					bRet = true;
				else
					bRet = videoTrack.splitClip(clip.getIndex(), position);
			}
		}
		return bRet;
	}

	public static void applyFilter(NvsTimeline timeline){
		NvsTimelineVideoFx timelineFilter = timeline.getFirstTimelineVideoFx();
		// Removes every timeline effect that has no particle system context, keeping particle
		// effects. removeTimelineVideoFx hands back the next effect, so the walk continues from
		// there.
		while (null != timelineFilter){
			if (timelineFilter.getParticleSystemContext() == null){
				timelineFilter = timeline.removeTimelineVideoFx(timelineFilter);
			}else{
				timelineFilter = timeline.getNextTimelineVideoFx(timelineFilter);
			}
		}
		// A null filter leaves the timeline with no full-length filter. applyEditConfig calls this
		// before applyEffects, because this clearing loop would otherwise also catch effects added
		// there that lack a particle context.
		String videoFilter = EditDataManager.instance().getFilter();
		if (videoFilter != null)
			timeline.addBuiltinTimelineVideoFx(0, timeline.getDuration(), videoFilter);
	}

	//time effects
	public static void applyEffects(ArrayList<TimeFilterInfo> timeFilterInfoList, NvsTimeline timeline, int editMode){
		// Adds effects on top of whatever the timeline already has; a null list changes nothing.
		if (timeFilterInfoList == null){
			return;
		}
		// edit mode 1 plays the clips in reverse
		boolean bPlayInReverse = editMode == 1;
		for (int i = 0; i < timeFilterInfoList.size(); i++){
			TimeFilterInfo filterInfo = timeFilterInfoList.get(i);
			long effectPos = filterInfo.getInPoint();
			long effectDuration = filterInfo.getOutPoint() - filterInfo.getInPoint();

			// if any this filter added in reverse mode, and current is bPlayInReverse == false,
			// then filter out point is changed from the original point to (timeline.getDuration() - filter outpoint)
			// so that when filter is applied, the filter in, filter out is correct.
			if ((bPlayInReverse != filterInfo.addInReverseMode())){
				// Mirrors the effect when it was recorded in the other playback direction.
				// Example: in 2000000 and out 3000000 on a 10000000 timeline move to 7000000 and
				// keep a duration of 1000000.
				effectPos = timeline.getDuration() - filterInfo.getOutPoint();
			}
			// This one name is added as a builtin effect; every other name is treated as a
			// packaged effect id.
			if (filterInfo.getName().equalsIgnoreCase("Video Echo"))
				timeline.addBuiltinTimelineVideoFx(effectPos, effectDuration, filterInfo.getName());
			else
				timeline.addPackagedTimelineVideoFx(effectPos, effectDuration, filterInfo.getName());
		}
	}

	/**
	 * Empties both tracks and refills them from the stored clip list. Video clips are muted so
	 * that sound comes only from the audio track. Speed is set before the trims, and a trim is
	 * applied only when it is positive and, for the out point, after the in point; otherwise the
	 * full source is kept.
	 */
	private static void buildClips(NvsVideoTrack videoTrack, NvsAudioTrack audioTrack, int editMode, long effectPosition, boolean reverseVideo){
		if (videoTrack == null || audioTrack == null)
			return;

		videoTrack.removeAllClips();
		audioTrack.removeAllClips();
		//get clip info
		ArrayList<ClipInfo> clipInfoArray = EditDataManager.instance().getClipInfoData();

		// edit mode 1: reverse
		if (editMode == 1){
			// Reverse mode appends the clips last to first and plays each one backwards. The audio
			// track below is still built in forward order.
			for (int index = clipInfoArray.size() - 1; index >= 0; index--){
				ClipInfo clipInfo = clipInfoArray.get(index);
				NvsVideoClip videoClip = videoTrack.appendClip(clipInfo.getFilePath());
				if (videoClip != null){
					videoClip.changeSpeed(clipInfo.getSpeed(), true);
					long trimIn = clipInfo.getTrimIn();
					long trimOut = clipInfo.getTrimOut();
					if (trimIn > 0)
						videoClip.changeTrimInPoint(trimIn, true);
					if (trimOut > 0 && trimOut > trimIn)
						videoClip.changeTrimOutPoint(trimOut, true);
					videoClip.setExtraVideoRotation(clipInfo.rotation);
					videoClip.setVolumeGain(0, 0);
					videoClip.setPlayInReverse(true);
				}
			}
		}else{
			for (int index = 0; index < clipInfoArray.size(); index++){
				ClipInfo clipInfo = clipInfoArray.get(index);
				NvsVideoClip videoClip = videoTrack.appendClip(clipInfo.getFilePath());
				if (videoClip != null){
					videoClip.changeSpeed(clipInfo.getSpeed(), true);
					long trimIn = clipInfo.getTrimIn();
					long trimOut = clipInfo.getTrimOut();
					if (trimIn > 0)
						videoClip.changeTrimInPoint(trimIn, true);
					if (trimOut > 0 && trimOut > trimIn)
						videoClip.changeTrimOutPoint(trimOut, true);
					videoClip.setExtraVideoRotation(clipInfo.rotation);
					videoClip.setVolumeGain(0, 0);
				}
			}
		}
		// Any selected music silences the original clip audio entirely; otherwise the stored
		// original gain is used.
		float audioGain = EditDataManager.instance().getOriginAudioGain();
		if (EditDataManager.instance().getMusicInfo() != null)
			audioGain = 0;
		for (int i = 0; i < clipInfoArray.size(); i++){
			ClipInfo clipInfo = clipInfoArray.get(i);
			NvsAudioClip audioClip = audioTrack.appendClip(clipInfo.getFilePath());
			if (audioClip != null){
				float speed = clipInfo.getSpeed();
				audioClip.changeSpeed(speed, true);
				// Audio trim points use the same source positions as the video clip's trim points.
				long trimIn = clipInfo.getTrimIn();
				long trimOut = clipInfo.getTrimOut();
				if (trimIn > 0)
					audioClip.changeTrimInPoint(trimIn, true);
				if (trimOut >= 0 && trimOut > trimIn)
					audioClip.changeTrimOutPoint(trimOut, true);
				audioClip.setVolumeGain(audioGain, audioGain);
				// The same pitch effect is appended to every audio clip when its name is
				// non-empty.
				String audioFxName = EditDataManager.instance().getPitchFx();
				if (audioFxName != null && !audioFxName.equalsIgnoreCase(""))
					audioClip.appendFx(audioFxName);
			}
		}

		// A negative position skips the loop and speed-ramp segments. Modes other than 2 and 3 add
		// nothing here.
		if (effectPosition >= 0){
			// edit mode 2: loop, edit mode 3: speed ramp
			if (editMode == 2){
				addLoopSegment(effectPosition, videoTrack);
			}else if (editMode == 3){
				addSpeedRampSegment(effectPosition, videoTrack);
			}
		}

		// Transitions are cleared only after the segment builders have inserted and split clips,
		// so the new clip boundaries are covered too.
		TimelineUtils.removeVideoTransitions(videoTrack);
		TimelineUtils.removeAudioTransitions(audioTrack);
	}

	//caption info
	public static void applyCaptions(ArrayList<CaptionInfo> captionInfoList, NvsTimeline timeline){
		// Every caption spans the whole timeline. Font size comes from one global setting rather
		// than from each caption.
		for (CaptionInfo captionInfo : captionInfoList){
			NvsTimelineCaption caption = timeline.addCaption(captionInfo.getText(), 0, timeline.getDuration(), captionInfo.getStyle());
			if (caption != null){
				// centered text
				caption.setTextAlignment(1);
				float fontSize = EditDataManager.instance().getFontSize();
				caption.setFontSize(fontSize);
				caption.setTextColor(captionInfo.getColor());
				PointF translation = captionInfo.getTranslation();
				RectF boundingRect = caption.getTextBoundingRect();
				// The anchor is the centre of the text box before scaling, and the rotation uses
				// the same anchor. Translation is applied last.
				PointF anchorPoint = new PointF((boundingRect.left + boundingRect.right) / 2, (boundingRect.top + boundingRect.bottom) / 2);
				float scaleFactor = captionInfo.getScaleFactor();
				float rotation = captionInfo.getRotation();
				caption.scaleCaption(scaleFactor, anchorPoint);
				caption.rotateCaption(rotation, anchorPoint);
				caption.setCaptionTranslation(translation);
			}
		}
	}

	//sticker info
	public static void applyStickers(ArrayList<StickerInfo> stickerInfoList, NvsTimeline timeline){
		// Same order as for captions: scale about the centre of the original bounding box, rotate,
		// then translate. Rotation here takes no anchor.
		for (StickerInfo stickerInfo : stickerInfoList){
			//add sticker over the whole timeline
			NvsTimelineAnimatedSticker animatedSticker = timeline.addAnimatedSticker(0, timeline.getDuration(), stickerInfo.getId());
			if (animatedSticker != null){
				PointF translation = stickerInfo.getTranslation();
				RectF boundingRect = animatedSticker.getOriginalBoundingRect();
				PointF anchorPoint = new PointF((boundingRect.left + boundingRect.right) / 2, (boundingRect.top + boundingRect.bottom) / 2);
				float scaleFactor = stickerInfo.getScaleFactor();
				float rotation = stickerInfo.getRotation();
				animatedSticker.scaleAnimatedSticker(scaleFactor, anchorPoint);
				animatedSticker.rotateAnimatedSticker(rotation);
				animatedSticker.setTranslation(translation);
			}
		}
	}

	/**
	 * Nothing is changed unless the timeline and both tracks are present. The fractional part of
	 * effectPosition is dropped when it is passed to buildClips.
	 */
	public static void applyEditConfig(NvsTimeline timeline, NvsVideoTrack videoTrack, NvsAudioTrack audioTrack,
									   boolean reverseVideo, int editMode, float effectPosition,
									   ArrayList<TimeFilterInfo> timeFilterInfoList){
		if (timeline == null || videoTrack == null || audioTrack == null)
			return;

		//configure the clips on each track according to the edit mode
		TimelineUtils.buildClips(videoTrack, audioTrack, editMode, (long) effectPosition, reverseVideo);

		//apply filter effect
		TimelineUtils.applyFilter(timeline);

		TimelineUtils.applyEffects(timeFilterInfoList, timeline, editMode);

		//add theme to timeline
		timeline.removeCurrentTheme();
		// The current theme is always removed first, so a null or empty theme leaves the timeline
		// with none.
		String theme = EditDataManager.instance().getTheme();
		if (theme != null && !theme.equalsIgnoreCase("")){
			timeline.applyTheme(theme);
		}

		//add caption to timeline
		for (NvsTimelineCaption caption = timeline.getFirstCaption(); caption != null; caption = timeline.removeCaption(caption)){
		}
		// The empty loop above deletes every existing caption, since removeCaption returns the
		// next one. The stored captions are then added afresh. The stickers below are handled the
		// same way.
		ArrayList<CaptionInfo> captionInfoList = EditDataManager.instance().getCaptionArray();
		if (captionInfoList.size() > 0)
			TimelineUtils.applyCaptions(captionInfoList, timeline);
		//add sticker to timeline
		for (NvsTimelineAnimatedSticker sticker = timeline.getFirstAnimatedSticker(); sticker != null; sticker = timeline.removeAnimatedSticker(sticker)){
		}
		ArrayList<StickerInfo> stickerInfoList = EditDataManager.instance().getStickerArray();
		if (stickerInfoList.size() > 0)
			TimelineUtils.applyStickers(stickerInfoList, timeline);
	}

	/**
	 * Splits out a half-segment window at range_start and inserts four copies right after it,
	 * alternately reversed and forward, at 1.5 times speed. The track is then cut back to its
	 * original duration, so later content is pushed off the end. It returns false when the track
	 * is shorter than the window or a split fails.
	 */
	public static boolean addLoopSegment(long range_start, NvsVideoTrack videoTrack){
		boolean bRet = false;
		do{
			if (videoTrack == null)
				break;

			long duration = videoTrack.getDuration();
			if (duration < SEGMENT_DURATION / 2)
				break;
			// A window that would pass the end is moved back. Example: duration 3000000 and start
			// 2800000 become start 2500000.
			if (duration < range_start + SEGMENT_DURATION / 2)
				range_start = duration - SEGMENT_DURATION / 2;
			if (videoTrack.getClipByTimelinePosition(range_start) == null)
				break;
			if (!splitClipAt(range_start, videoTrack))
				break;
			if (!splitClipAt(range_start + SEGMENT_DURATION / 2, videoTrack))
				break;
			ArrayList<NvsVideoClip> clipsList = getClipsInRange(range_start, SEGMENT_DURATION / 2, videoTrack);
			if (clipsList.size() < 1)
				break;
			long segDuration = SEGMENT_DURATION / 2;
			ArrayList<Integer> segDurationList = new ArrayList<Integer>();
			// Shares the 500000 window among the clips inside it. Example: a first clip with
			// 300000 of trim gets 300000, and the next gets the remaining 200000.
			for (int i = 0; i < clipsList.size(); i++){
				NvsVideoClip clip = clipsList.get(i);
				long trimEnd = clip.getTrimIn() + segDuration;
				if (trimEnd > clip.getTrimOut())
					trimEnd = clip.getTrimOut();
				int trimLen = (int) (trimEnd - clip.getTrimIn());
				segDuration = segDuration - (trimEnd - clip.getTrimIn());
				segDurationList.add(trimLen);
			}

			NvsVideoClip lastClip = clipsList.get(clipsList.size() - 1);
			// Copies go right after the window, or at the last index when the window reaches the
			// end of the track.
			int trackIndex = lastClip.getIndex() + 1;
			if (trackIndex >= videoTrack.getClipCount())
				trackIndex = videoTrack.getClipCount() - 1;
			for (int j = 0; j < 4; j++){
				int i = 0;
				int end = clipsList.size() - 1;
				boolean playInReverse = false;
				int step = 1;

				// Even passes run the clips last to first in reverse, which gives the order
				// reverse, forward, reverse, forward.
				if (j % 2 == 0){
					i = clipsList.size() - 1;
					end = 0;
					playInReverse = true;
					step = -1;
				}

				while (true){
					if (playInReverse){
						if (i < end)
							break;
					}else if (i > end)
						break;

					NvsVideoClip clip = clipsList.get(i);
					long outPoint = clip.getTrimIn() + segDurationList.get(i);
					NvsVideoClip insertedClip = videoTrack.insertClip(clip.getFilePath(), clip.getTrimIn(), outPoint, trackIndex);
					if (insertedClip != null){
						int rotation = clip.getExtraVideoRotation();
						if (rotation != 0){
							insertedClip.setExtraVideoRotation(rotation);
						}
						insertedClip.changeSpeed(clip.getSpeed() * 1.5, true);
						if (playInReverse)
							insertedClip.setPlayInReverse(true);
						// The index advances only after a successful insert, so each copy lands
						// after the previous one.
						trackIndex++;
					}
					i += step;
				}
			}

			resetPanAndScan(videoTrack);
			// Removes everything past the original length, which the inserted copies pushed beyond
			// it.
			videoTrack.removeRange(duration, videoTrack.getDuration(), false);
			muteVideoClips(videoTrack);
			bRet = true;
		}while (false);
		return bRet;
	}

	/**
	 * Slows a SEGMENT_DURATION window at range_start to half speed and doubles the speed of the
	 * clips on both sides. With a full 2 x SEGMENT_DURATION of side material, the time the middle
	 * gains equals what the sides lose. It needs a track at least one segment long.
	 */
	public static boolean addSpeedRampSegment(long range_start, NvsVideoTrack videoTrack){
		boolean bRet = false;
		do{
			if (videoTrack == null) {
				break;
			}
			long duration = videoTrack.getDuration();  //timeline时长
			if (duration < SEGMENT_DURATION)  //用于演示的变量，用于判断是否是正常大小的视频
				break;
			if (duration < range_start + SEGMENT_DURATION)
				range_start = duration - SEGMENT_DURATION;
			if (!splitClipAt(range_start, videoTrack))
				break;
			if (!splitClipAt(range_start + SEGMENT_DURATION, videoTrack))
				break;
			ArrayList<NvsVideoClip> slowClips = null;
			ArrayList<NvsVideoClip> fastClips = null;

			long leftStart = 0;
			long leftLength = range_start;
			long rightStart = range_start + SEGMENT_DURATION;
			long rightLength = SEGMENT_DURATION;

			// Near the start, the right side takes what the left lacks. Example: with segment
			// 1000000, start 400000 and duration 5000000, the left is 0 to 400000 and the right
			// runs from 1400000 for 1600000.
			if (range_start < SEGMENT_DURATION){
				rightLength += SEGMENT_DURATION - range_start;
				if (rightStart + rightLength > duration){
					rightLength = duration - rightStart;
				}

			}else{
				if (rightStart + rightLength > duration){
					rightLength = duration - rightStart;
				}
				// Otherwise the left takes what the right lacks at the end. Example: duration
				// 3000000 and start 1500000 give a right side of 500000 and a left side of 1500000
				// starting at 0.
				leftLength = SEGMENT_DURATION - rightLength + SEGMENT_DURATION;
				if (leftLength > range_start)
					leftLength = range_start;
				leftStart = range_start - leftLength;
			}
			// Splits at leftStart only when it is above 0; the result of this split and of the
			// right one is not checked.
			if (range_start > leftLength){
				splitClipAt(leftStart, videoTrack);
			}
			if (rightStart + rightLength < duration){
				splitClipAt(rightStart + rightLength, videoTrack);
			}
			ArrayList<NvsVideoClip> middleClips = getClipsInRange(range_start, SEGMENT_DURATION, videoTrack);  //范围2里所有的clip
			if (middleClips.size() < 1)
				break;
			// Both side lists are doubled in speed below; only middleClips is slowed.
			slowClips = getClipsInRange(leftStart, leftLength, videoTrack);
			fastClips = getClipsInRange(rightStart, rightLength, videoTrack);
			for (int i = 0; i < middleClips.size(); i++){
				NvsVideoClip clip = middleClips.get(i);
				clip.changeSpeed(clip.getSpeed() / 2, true);

			}
			for (int i = 0; i < slowClips.size(); i++){
				NvsVideoClip clip = slowClips.get(i);
				clip.changeSpeed(clip.getSpeed() * 2, true);
			}
			for (int i = 0; i < fastClips.size(); i++){
				NvsVideoClip clip = fastClips.get(i);
				clip.changeSpeed(clip.getSpeed() * 2, true);
			}
			resetPanAndScan(videoTrack);
			muteVideoClips(videoTrack);
			bRet = true;
		}while (false);
		return bRet;
	}

	/**
	 * Applies pan 0 and scan 1 to every clip, including those the segment builders inserted or
	 * split. It returns false only for a null track.
	 */
	public static boolean resetPanAndScan(NvsVideoTrack videoTrack){
		boolean bRet = false;
		if (videoTrack != null){
			bRet = true;
			for (int i = 0; i < videoTrack.getClipCount(); i++){
				NvsVideoClip clip = videoTrack.getClipByIndex(i);
				if (clip != null)
					clip.setPanAndScan(0, 1);
			}
		}
		return bRet;
	}

	/**
	 * Silences every video clip, including inserted copies, because the audio track carries the
	 * sound.
	 */
	public static boolean muteVideoClips(NvsVideoTrack videoTrack){
		boolean bRet = false;
		if (videoTrack != null){
			bRet = true;
			for (int i = 0; i < videoTrack.getClipCount(); i++){
				NvsVideoClip clip = videoTrack.getClipByIndex(i);
				if (clip != null)
					clip.setVolumeGain(0, 0);
			}
		}
		return bRet;
	}

}
