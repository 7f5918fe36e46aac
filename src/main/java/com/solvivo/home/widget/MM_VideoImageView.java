/*
 * Shows video messages as thumbnails and starts their upload or download. It comes in two setImage
 * forms: one takes each value and view separately, the other takes a Chat and the adapter's
 * ViewHolder passed as object. When sending, it resolves the local file, draws its thumbnail and
 * play time, and uploads it once when its status is empty. When receiving, it draws a thumbnail
 * plus time and distance label from the saved file, or downloads the file when none is saved.
 * videoInfo is read as ';'-separated fields, field 1 being the play time and fields 2 and 3 the
 * inputs to Distance.distance.
 */
package com.solvivo.home.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.fileoption.FilePostDown;
import com.solvivo.fileoption.FilePostUpload;
import com.solvivo.home.R;
import com.solvivo.home.activity.ChatActivity;
import com.solvivo.home.chatManager.tools.Chat;
import com.solvivo.home.chatManager.tools.ChatFileCacheManager;
import com.solvivo.home.manager.ChatDbManager;
import com.solvivo.home.net.AgentHttpClient;
import com.solvivo.home.utils.Distance;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.interfaces.FileBackDataI;

import java.io.File;

/**
 * 用于处理视频的缩略图，并处理视频的上下传事宜
 * */
public class MM_VideoImageView extends ImageView {
	private final String TAGS = "MM_VideoImageView";
	private ChatDbManager chatDbManager;
	private Context mContext;
	/**
	 * City forwarded to FilePostUpload; both setImage forms overwrite it first.
	 */
	private String Strcity = "";

	public MM_VideoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public MM_VideoImageView(Context context) {
		super(context);
		mContext = context;
	}

	/***
	 * @param _id
	 *            视频消息_id
	 * @param dataName
	 *            视频文件路径
	 * @param ll_chat_video_pb
	 *            视频正在加载框
	 * @param flag
	 *            视频上传状态
	 * @param isComMsg
	 *            true时上传本地视频，false时显示或下载接收的视频
	 * @param comMsgUrl
	 *            视频文件url地址
	 * */
	public void setImage(long _id, String dataName, View ll_chat_video_pb,
						 String flag, FileBackDataI backData, boolean isComMsg, String comMsgUrl,
						 TextView tv_video_desrinfo, TextView tv_video_time, String videoInfo,
						 Object object, String city) {
		Strcity = city;
		if (isComMsg) {// 上传本地视频
			tv_video_desrinfo.setVisibility(View.GONE);
			String path;
			// A dataName containing a separator is used as a full path; a bare name such as
			// "a.mp4" resolves under the video cache directory.
			if (dataName.contains(File.separator)) {
				path = dataName;
			} else {
				path = new StringBuilder(String.valueOf(ChatFileCacheManager.getInstance()
						.getVideoPath())).append(File.separator).append(dataName)
						.toString();
			}
			File imgFile = new File(path);
			// Nothing is drawn or uploaded when the file is missing.
			if (!imgFile.exists()) {
				imgFile.delete();
			} else {
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path,
						MediaStore.Images.Thumbnails.MINI_KIND);
				// 设置视频文件播放长度
				if (!StringUtils.isNullOrEmpty(videoInfo)
						&& videoInfo.contains(";")) {
					String[] a = videoInfo.split(";");
					// Field 1 is the length in seconds, zero-padded to two digits: 7 becomes
					// "00:07" and 42 stays "00:42". This form reads it only when there are more
					// than four fields.
					if (a.length > 4) {
						int Videotime = Integer.valueOf(a[1]);
						if (Videotime >= 10) {
							tv_video_time.setText("00:"+Videotime);
						} else {
							tv_video_time.setText("00:0" + Videotime);
						}
					}
				}
				// No thumbnail means no upload either, since the upload sits in the else branch.
				if (bitmap == null) {
					UtilsLog.e(TAGS, "视频捕获缩略图失败！");
				} else {
					setImageBitmap(bitmap);

					if (StringUtils.isNullOrEmpty(flag)) {
						ll_chat_video_pb.setVisibility(View.VISIBLE);
						UtilsLog.e(TAGS, "正在通过httppost发送图片");
						// Only the local parameter and the database row change, so callers see the
						// "100" status through the database.
						flag = "100";
						if (null == chatDbManager) {
							chatDbManager = new ChatDbManager(mContext);
						}
						chatDbManager.updateColum(_id, "falg", flag);
						ll_chat_video_pb.setVisibility(View.VISIBLE);
						new FilePostUpload(backData,
								AgentHttpClient.getHeadrs(), ll_chat_video_pb,
								object, Strcity).execute(System.getProperty("solvivo.server", "http://upload.example") + "/http/ChatVideo", path,Strcity);
					} else {
						// A status of "0" or "100" keeps the progress view as set; any other value
						// hides it.
						if ("0".equals(flag) || "100".equals(flag)) {
						} else {
							ll_chat_video_pb.setVisibility(View.GONE);
						}
					}
				}
			}
		} else {// 接收端
			if (ChatActivity.hasSdcard()) {
				if (!StringUtils.isNullOrEmpty(dataName)) {
					ll_chat_video_pb.setVisibility(View.GONE);
					// The literal "fail" gets the placeholder drawable instead of a thumbnail and
					// hides the time view's parent.
					if ("fail".equals(dataName)) {
						setImageResource(R.drawable.chat_not_load_or_upload);
						((View) tv_video_time.getParent())
								.setVisibility(View.GONE);
					} else {
						((View) tv_video_time.getParent())
								.setVisibility(View.VISIBLE);
						Bitmap bitmap = null;
						// Here dataName is always joined to the video cache directory, unlike the
						// sending branch, which also accepts full paths.
						bitmap = ThumbnailUtils
								.createVideoThumbnail(
										new StringBuilder(
												String.valueOf(ChatFileCacheManager
														.getInstance()
														.getVideoPath()))
												.append(File.separator)
												.append(dataName).toString(),
										MediaStore.Images.Thumbnails.MINI_KIND);
						setImageBitmap(bitmap);
						// 设置视频文件播放长度
						if (!StringUtils.isNullOrEmpty(videoInfo)
								&& videoInfo.contains(";")) {
							String[] a = videoInfo.split(";");
							if (a.length > 4) {
								int Videotime = Integer.valueOf(a[1]);
								if (Videotime >= 10) {
									tv_video_time.setText("00:"+Videotime);
								} else {
									tv_video_time.setText("00:0" + Videotime);
								}

								// Fields 3 and 2 must be non-empty and non-negative for the
								// distance label to show; otherwise it is hidden.
								if (!StringUtils.isNullOrEmpty(a[3])
										&& !StringUtils.isNullOrEmpty(a[2])
										&& Double.valueOf(a[3]) >= 0
										&& Double.valueOf(a[2]) >= 0) {
									tv_video_desrinfo.setText(Distance
											.distance(a[3], a[2]));
									tv_video_desrinfo.setVisibility(View.VISIBLE);
								} else {
									tv_video_desrinfo.setVisibility(View.GONE);
								}
							}
						}
					}

				} else {
					if (!StringUtils.isNullOrEmpty(comMsgUrl)) {
						// The new file path goes only to FilePostDown and is not kept by this
						// view.
						String dataname = ChatFileCacheManager.getInstance()
								.createVideoFile();
						String filePath = new StringBuilder(
								String.valueOf(ChatFileCacheManager.getInstance()
										.getVideoPath())).append(File.separator)
								.append(dataname).toString();

						new FilePostDown(backData, ll_chat_video_pb, object)
								.execute(comMsgUrl, filePath);
					} else {
						UtilsLog.e("chatdev", "接收视频url为空");
					}
				}
			} else {// 沒有sd卡
				Utils.toast(mContext, "手机无SD卡,该功能无法使用");
			}
		}
	}

	/***
	 * @param chat
	 *            与chatADpter同一对象
	 * @param isComMsg
	 *            true时上传本地视频，false时显示或下载接收的视频
	 * */
	public void setImage(Chat chat, boolean isComMsg, Object object,
						 String city, FileBackDataI backData) {
		Strcity = city;
		// object must be the adapter's ViewHolder, or this cast throws ClassCastException; every
		// view this form touches comes from it.
		ChatActivity.ChatMsgViewAdapter.ViewHolder holder = (ChatActivity.ChatMsgViewAdapter.ViewHolder) object;
		holder.ll_chat_video_pb.setVisibility(View.GONE);
		if (isComMsg) {// 上传本地视频
			holder.tv_video_desrinfo.setVisibility(View.GONE);
			String path;
			if (chat.dataname.contains(File.separator)) {
				path = chat.dataname;
			} else {
				path = new StringBuilder(String.valueOf(ChatFileCacheManager.getInstance()
						.getVideoPath())).append(File.separator).append(chat.dataname)
						.toString();
			}
			File imgFile = new File(path);
			if (!imgFile.exists()) {
				imgFile.delete();
			} else {
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path,
						MediaStore.Images.Thumbnails.MINI_KIND);
				// 设置视频文件播放长度
				if (!StringUtils.isNullOrEmpty(chat.videoInfo)
						&& chat.videoInfo.contains(";")) {
					String[] a = chat.videoInfo.split(";");
					// Unlike the first form, two fields are enough here for the time; the
					// receiving branch below needs more than three.
					if (a.length > 1) {
						int Videotime = Integer.valueOf(a[1]);
						if (Videotime>=10) {
							holder.tv_video_time.setText("00:"
									+ Videotime);
						}else {
							holder.tv_video_time.setText("00:0"
									+ Videotime);
						}
					}
				}
				if (bitmap == null) {
					UtilsLog.e(TAGS, "视频捕获缩略图失败！");
				} else {
					setImageBitmap(bitmap);

					// chat.falg is set to "100" on the shared Chat object and in the database
					// before the upload, so a rebind of the same message does not upload again.
					if (StringUtils.isNullOrEmpty(chat.falg)) {
						holder.ll_chat_video_pb.setVisibility(View.VISIBLE);
						UtilsLog.e(TAGS, "正在通过httppost发送图片");
						chat.falg = "100";
						if (null == chatDbManager) {
							chatDbManager = new ChatDbManager(mContext);
						}
						chatDbManager.updateColum(chat._id, "falg", chat.falg);
						holder.ll_chat_video_pb.setVisibility(View.VISIBLE);
						new FilePostUpload(backData,
								AgentHttpClient.getHeadrs(),
								holder.ll_chat_video_pb, object, Strcity).execute(
								System.getProperty("solvivo.server", "http://upload.example") + "/http/ChatVideo", path,Strcity);
					} else {
						if ("0".equals(chat.falg) || "100".equals(chat.falg)) {
						} else {
							holder.ll_chat_video_pb.setVisibility(View.GONE);
						}
					}

				}
			}
		} else {// 接收端
			// Receiving needs external storage; without it the user only sees a toast.
			if (ChatActivity.hasSdcard()) {
				if (!StringUtils.isNullOrEmpty(chat.dataname)) {
					holder.ll_chat_video_pb.setVisibility(View.GONE);
					if ("fail".equals(chat.dataname)) {
						setImageResource(R.drawable.chat_not_load_or_upload);
						((View) holder.tv_video_time.getParent())
								.setVisibility(View.GONE);
					} else {
						((View) holder.tv_video_time.getParent())
								.setVisibility(View.VISIBLE);
						Bitmap bitmap = null;
						// chat.dataname is used as is, like the full path the download branch
						// below stores.
						bitmap = ThumbnailUtils
								.createVideoThumbnail(
										chat.dataname,
										MediaStore.Images.Thumbnails.MINI_KIND);
						setImageBitmap(bitmap);
						// 设置视频文件播放长度
						if (!StringUtils.isNullOrEmpty(chat.videoInfo)
										&& chat.videoInfo.contains(";")) {
							String[] a = chat.videoInfo.split(";");
							if (a.length > 3) {
								int Videotime = Integer.valueOf(a[1]);

								if (Videotime>=10) {
									holder.tv_video_time.setText("00:"
											+ Videotime);
								}else {
									holder.tv_video_time.setText("00:0"
											+ Videotime);
								}
								if (!StringUtils.isNullOrEmpty(a[3])
										&& !StringUtils.isNullOrEmpty(a[2])
										&& Double.valueOf(a[3]) >= 0
										&& Double.valueOf(a[2]) >= 0) {
									holder.tv_video_desrinfo.setText(Distance
											.distance(a[3], a[2]));
									holder.tv_video_desrinfo
											.setVisibility(View.VISIBLE);
								} else {
									holder.tv_video_desrinfo
											.setVisibility(View.GONE);
								}
							}
						}
					}
				} else {
					if (!StringUtils.isNullOrEmpty(chat.message)) {
						// Storing the full target path on the chat before downloading lets the
						// next bind draw the thumbnail from it.
						chat.dataname = new StringBuilder(String.valueOf(ChatFileCacheManager.getInstance()
                                        .getVideoPath())).append(File.separator)
                                .append(ChatFileCacheManager.getInstance().createVideoFile()).toString();
						new FilePostDown(backData,
								holder.ll_chat_video_pb, object).execute(
								chat.message, chat.dataname);
					} else {
						UtilsLog.e("chatdev", "接收视频url为空");
					}
				}
			} else {// 沒有sd卡
				Utils.toast(mContext, "手机无SD卡,该功能无法使用");
			}
		}
	}
}
