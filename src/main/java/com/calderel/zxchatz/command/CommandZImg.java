/*
 * Handles image chat messages: it picks the list, message-list, bubble and grid view classes for
 * them and drives sending a picture from the chat screen's grid.
 * beforeChatActivityGridViewOnActivityResult shows a bottom popup whose buttons start the camera
 * (request 200) or the album picker (request 201). afterChatActivityGridViewOnActivityResult then
 * decodes each returned image downsampled, rotates it by its EXIF orientation, re-encodes it as
 * JPEG into the small-image cache and passes the path to ChatActivity.sendMessage. The decoded
 * size is kept in pictureWidth/pictureHeight, which getChatFromSend writes into the message
 * content. The other methods map the "img" and "group_img" commands to this class and build user
 * keys, notification intents and notification text.
 */
package com.calderel.zxchatz.command;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;

import com.solvivo.chat.comment.R;
import com.calderel.telvivel.activity.ChatActivity;
import com.calderel.telvivel.activity.ChatSelectAlbumActivity;
import com.solvivo.telvivel.chatmanager.tools.ChatFileCacheManager;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;
import com.solvivo.telvivel.widget.BottomPopWindow;
import com.calderel.zxchatz.command.basechatgridview.BaseChatGridItemViewImg;
import com.calderel.zxchatz.command.basechatitem.BaseChatItemViewImgLeft;
import com.calderel.zxchatz.command.basechatitem.BaseChatItemViewImgRight;
import com.calderel.zxchatz.command.basechatlistitem.BaseChatListItemViewImg;
import com.calderel.zxchatz.command.basechatmessageitem.BaseChatMessageItemViewImg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图片类
 * 
 * 
 */
public class CommandZImg extends Command {
	public static final int	IV_CHAT_PIC							= 1;
	public static final int	IV_CHAT_RECORD_VIDEO				= 2;

	/**
	 * Request codes passed to startActivityForResult; afterChatActivityGridViewOnActivityResult
	 * matches them by their literal values 200 and 201 in its switch, so changing one here means
	 * changing the matching case too.
	 */
	final int				CAPTURE								= 200;
	final int				PICTURE								= 201;

	/**
	 * Size of the most recently decoded image, measured before any EXIF rotation; getChatFromSend
	 * reads it, so it must be set before the message is built.
	 */
	private int				pictureWidth, pictureHeight;
	/**
	 * Set to 1 each time the popup opens; the popup's click handlers act only when it is 1.
	 */
	private int				flags;
	public BottomPopWindow	bottomPopWindow;
	/**
	 * Together with the file name below, the fixed external-storage path where the camera is told
	 * to write its photo and where the capture branch reads it back, so each capture overwrites
	 * the same file.
	 */
	private final String	localTempImgDir						= "/Acmechat_imsdk/cache/pic_cache";
	private final String	localTempImgFileName				= "TempImg.jpg";

	/**
	 * The grid list gets a single entry, so position 0 is the only valid argument for
	 * getChatActivityGridViewItem.
	 */
	public CommandZImg() {
		baseChatListItemView = BaseChatListItemViewImg.class;
		baseChatMessageListItemView = BaseChatMessageItemViewImg.class;
		baseChatItemViewLeft = BaseChatItemViewImgLeft.class;
		baseChatItemViewRight = BaseChatItemViewImgRight.class;
		baseChatGridItemViews = new ArrayList<Class>();
		baseChatGridItemViews.add(BaseChatGridItemViewImg.class);
	}

	@Override
	public Class getchatMessageListActivityItem() {
		return baseChatMessageListItemView;
	}

	@Override
	public Class getListActivityItem() {
		return baseChatListItemView;
	}

	@Override
	public Class getChatActivityItem(TelviVel chat) {
		// A value of 0 selects the right-hand bubble class; any other value selects the left-hand
		// one.
		if (chat.isComMsg == 0) {
			return baseChatItemViewRight;
		}
		return baseChatItemViewLeft;
	}

	@Override
	public Class getChatActivityGridViewItem(int position) {
		// Throws IndexOutOfBoundsException for any position other than 0, because the constructor
		// adds only one class.
		return baseChatGridItemViews.get(position);
	}

	@Override
	public TelviVel getChatFromService(TelviVel chat) {
		// Stores the incoming chat in the inherited field and returns it unchanged.
		c = chat;
		return c;
	}

	@Override
	public TelviVel getChatFromSend(TelviVel chat, HashMap<String, String> hashMap, String group_id) {

		TelviVel actualChat = dealChat(chat, hashMap);
		actualChat.messagetype = "imgMessage";
		actualChat.falg = "";
		// Embeds the last decoded size, e.g. a 480 by 640 bitmap gives {"size":"480*640"}; if
		// nothing has been decoded yet, both values are 0.
		actualChat.msgContent = "{\"size\":\"" + pictureWidth + "*" + pictureHeight + "\"}";
		forGroupChat(actualChat, group_id);
		return actualChat;
	}

	@Override
	public void createChat(HashMap<String, String> hashMap) {

	}

	@Override
	public TelviVel getChatTransmit(TelviVel chat, String userType) {
		// Any userType other than "0" is treated as a group chat; a null userType throws
		// NullPointerException here.
		if (userType.equals("0")) {
			chat.command = "img";
		} else
			chat.command = "group_img";
		return super.getChatTransmit(chat, userType);
	}

	/**
	 * 处理拍照(requestCode 200)和从相册选择(requestCode 201)返回的图片：
	 * 
	 * 按需旋转、压缩后保存到小图目录，再发送图片消息
	 */
	@Override
	public void afterChatActivityGridViewOnActivityResult(final Context context, final TelviVel chat, int requestCode, Intent intent) {

		switch (requestCode) {
		case 200:
			File tem200 = new File(Environment.getExternalStorageDirectory() + "/" + localTempImgDir + "/" + localTempImgFileName);

			String imgPath_CAPTURE = Environment.getExternalStorageDirectory() + "/" + localTempImgDir + "/" + localTempImgFileName;
			try {
				// 从相机获取照片
				Bitmap bitmap_CAPTURE;
				Matrix matrix = null;
				ExifInterface exif;
				try {
					// Reads the EXIF orientation of the camera's file; only the value 6, the EXIF
					// code for a 90-degree clockwise turn, builds a matrix, so other orientations
					// are sent as shot. An IOException just leaves the image unrotated.
					exif = new ExifInterface(Environment.getExternalStorageDirectory() + "/" + localTempImgDir + "/" + localTempImgFileName);
					String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
					if ("6".equals(orientation)) {
						matrix = new Matrix();
						matrix.setRotate(90);
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// The first pass decodes only the bounds into opt, so computeSampleSize can choose
				// a downsampling factor against a 640*480 = 307200 pixel budget without allocating
				// the full bitmap; the second pass decodes with that factor.
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imgPath_CAPTURE, opt);
				opt.inSampleSize = ChatFileCacheManager.getInstance().computeSampleSize(opt, -1, 640 * 480);
				opt.inJustDecodeBounds = false;
				bitmap_CAPTURE = BitmapFactory.decodeFile(imgPath_CAPTURE, opt);
				// If the decode returned null, these calls throw, and the outer catch turns that
				// into a return with nothing sent.
				pictureWidth = bitmap_CAPTURE.getWidth();
				pictureHeight = bitmap_CAPTURE.getHeight();
				if (matrix != null && bitmap_CAPTURE != null) {
					// Rotates into a new filtered bitmap; the source is recycled only when
					// createBitmap returned a different object, since recycling the same object
					// would also destroy the result.
					Bitmap result = Bitmap.createBitmap(bitmap_CAPTURE, 0, 0, bitmap_CAPTURE.getWidth(), bitmap_CAPTURE.getHeight(), matrix, true);
					if (bitmap_CAPTURE != result) {
						bitmap_CAPTURE.recycle();
						bitmap_CAPTURE = result;
					}
				}
				// A null or empty name from createImgFile skips both writing and sending.
				String imgName_CAPTURE = ChatFileCacheManager.getInstance().createImgFile();
				String smallImgFilePath_CAPTURE = ChatFileCacheManager.getInstance().getSmallImgPath() + File.separator + imgName_CAPTURE;
				if (!TelviVelStringUtils.isNullOrEmpty(imgName_CAPTURE)) {
					try {
						FileOutputStream opsSmallImg_CAPTURE = new FileOutputStream(smallImgFilePath_CAPTURE);
						try {
							if (bitmap_CAPTURE != null) {
								// Re-encodes at JPEG quality 90; the finally block closes the
								// stream even if compress or flush throws.
								bitmap_CAPTURE.compress(Bitmap.CompressFormat.JPEG, 90, opsSmallImg_CAPTURE);
							}
							opsSmallImg_CAPTURE.flush();
						} finally {
							opsSmallImg_CAPTURE.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					// The map carries the command, an empty text and the saved file path; context
					// must be a ChatActivity, or the cast below throws ClassCastException.
					HashMap<String, String> map_CAPTURE = new HashMap<String, String>();
					map_CAPTURE.put("command", "img");
					map_CAPTURE.put("message", "");
					map_CAPTURE.put("dataname", smallImgFilePath_CAPTURE);
					((ChatActivity) context).sendMessage(chat, map_CAPTURE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			break;
		case 201:
			// 如果是直接从相册获取
			ArrayList<String> imagesAll = intent.getStringArrayListExtra("imagePaths");
			for (String imgPath_PICTURE : imagesAll) {
				Bitmap bitmap_PICTURE;
				Matrix matrix;
				try {
					// A path that makes this block throw, such as null, ends the whole loop
					// instead of skipping just that entry.
					File file_PICTURE = new File(imgPath_PICTURE);
					// 遇到无效文件时跳过该图片，继续处理后续图片
					if (!file_PICTURE.exists() || file_PICTURE.length() < 10) {
						continue;
					}
					// Resetting the matrix for each image keeps one photo's rotation from carrying
					// over to the next.
					matrix = null;
				} catch (Exception e) {
					break;
				}
				ExifInterface exif;
				try {
					exif = new ExifInterface(imgPath_PICTURE);
					String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
					if ("6".equals(orientation)) {
						matrix = new Matrix();
						matrix.setRotate(90);
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imgPath_PICTURE, opt);
				opt.inSampleSize = ChatFileCacheManager.getInstance().computeSampleSize(opt, -1, 640 * 480);
				opt.inJustDecodeBounds = false;
				bitmap_PICTURE = BitmapFactory.decodeFile(imgPath_PICTURE, opt);
				// Unlike the capture branch, this decode has no surrounding catch, so an
				// undecodable image is skipped here.
				if (bitmap_PICTURE == null) {
					continue;
				}
				// Overwritten for every image, so after a multi-image pick these fields hold the
				// size of the last image decoded.
				pictureWidth = bitmap_PICTURE.getWidth();
				pictureHeight = bitmap_PICTURE.getHeight();
				if (matrix != null && bitmap_PICTURE != null) {
					Bitmap result = Bitmap.createBitmap(bitmap_PICTURE, 0, 0, bitmap_PICTURE.getWidth(), bitmap_PICTURE.getHeight(), matrix, true);
					if (bitmap_PICTURE != result) {
						bitmap_PICTURE.recycle();
						bitmap_PICTURE = result;
					}
				}
				String imgName_PICTURE = ChatFileCacheManager.getInstance().createImgFile();
				String smallImgFilePath_PICTURE = ChatFileCacheManager.getInstance().getSmallImgPath() + File.separator + imgName_PICTURE;
				if (!TelviVelStringUtils.isNullOrEmpty(imgName_PICTURE)) {
					try {
						FileOutputStream opsSmallImg_PICTURE = new FileOutputStream(smallImgFilePath_PICTURE);
						try {
							if (bitmap_PICTURE != null) {
								bitmap_PICTURE.compress(Bitmap.CompressFormat.JPEG, 90, opsSmallImg_PICTURE);
							}
							opsSmallImg_PICTURE.flush();
						} finally {
							opsSmallImg_PICTURE.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Unlike an invalid file, a write failure returns from the method, so
						// images later in the list are not sent.
						return;
					}
					HashMap<String, String> map_PICTURE = new HashMap<String, String>();
					map_PICTURE.put("command", "img");
					map_PICTURE.put("message", "");
					map_PICTURE.put("dataname", smallImgFilePath_PICTURE);
					((ChatActivity) context).sendMessage(chat, map_PICTURE);
				}
			}

			break;
		default:
			break;
		}

	}

	@Override
	public void beforeChatActivityGridViewOnActivityResult(final Context context, TelviVel chat, int position) {
		// 为弹出窗口实现监听类
		View.OnClickListener itemsOnClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is dismissed on every click, including cancel, before the button id is
				// checked.
				bottomPopWindow.dismiss();
				// 拍摄
				if (R.id.btn_take_video == v.getId()) {

					if (flags == 1) {
						// 通过它的返回值来判断是否存在外部存储器：
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							try {
								// Creates the temporary directory if needed and passes its
								// TempImg.jpg as EXTRA_OUTPUT, so the camera writes the photo to
								// the exact path the capture branch reads after request CAPTURE
								// returns.
								File pathf = new File(Environment.getExternalStorageDirectory() + "/" + localTempImgDir);
								if (!pathf.exists()) {
									pathf.mkdirs();
								}
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								File f = new File(pathf, localTempImgFileName);
								Uri u = Uri.fromFile(f);
								intent.putExtra("orientation", 0);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
								((ChatActivity) context).startActivityForResult(intent, CAPTURE);
							} catch (ActivityNotFoundException e) {
								// Also shown when no activity can handle ACTION_IMAGE_CAPTURE,
								// reusing the missing-storage message.
								TelviVelUtils.showToast(context, "手机无SD卡,该功能无法使用");
							}
						} else {
							TelviVelUtils.showToast(context, "手机无SD卡,该功能无法使用");
						}
					}
				} else if (R.id.btn_pick_video == v.getId()) {
					// 选择照片
					if (flags == 1) {
						// Starts the album picker under request PICTURE and hides the extra
						// message-type panel of ChatActivity.
						if (Tools.hasSdcard()) {
							Intent photoIntent = new Intent(context, ChatSelectAlbumActivity.class);
							((ChatActivity) context).startActivityForResult(photoIntent, PICTURE);
							((ChatActivity) context).rl_message_type_more.setVisibility(View.GONE);
						} else {
							TelviVelUtils.showToast(context, "手机无SD卡,该功能无法使用");
						}
					}
				}

			}
		};
		// 实例化弹出窗口
		flags = 1;
		// flags is set before the popup is built so its handlers accept clicks; without external
		// storage no popup appears, and only the toast is shown.
		if (Tools.hasSdcard()) {
			// 实例化窗口
			bottomPopWindow = new BottomPopWindow((ChatActivity) context, itemsOnClick, "拍照", "从相册选择", "取消");
			// 显示窗口
			bottomPopWindow.showAtLocation(((ChatActivity) context).getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置布局在底部显示
		} else {
			TelviVelUtils.showToast(context, "手机无SD卡,该功能无法使用");
		}
	}

	@Override
	public Command isCommand(TelviVel chat) {
		// Returns this handler for either image command so callers can dispatch on it; null means
		// the chat belongs to another command class.
		if ("img".equals(chat.command) || "group_img".equals(chat.command)) {
			return this;
		}
		return null;
	}

	@Override
	public void jumpChatListActivityItem(Context context, TelviVel chat) {
		Intent i = new Intent(context, ChatActivity.class);
		i.putExtra("chat", chat);
		context.startActivity(i);
	}

	@Override
	public String getUserkey(TelviVel chat) {
		String user_key = null;
		// For example, user "u1" chatting with "u2" gives "u1_u2chat_"; group chats use houseid in
		// place of the peer, and any other command yields null.
		if ("img".equals(chat.command)) {
			user_key = ChatInit.getImusername() + "_" + chat.tousername + "chat_";
		} else if ("group_img".equals(chat.command)) {
			user_key = ChatInit.getImusername() + "_" + chat.houseid + "chat_";
		}
		return user_key;
	}

	@Override
	public boolean isSendByView() {
		return true;
	}

	@Override
	public boolean isInsert() {
		return true;
	}

	@Override
	public boolean isGroupCommand(String command) {
		if ("group_img".equals(command)) {
			return true;
		}
		return false;
	}

	@Override
	public Intent getNotificationIntent(TelviVel chat) {
		Intent openintent = new Intent();
		openintent.setAction(ChatManager.getInstance().getChatConfigs().getChatIntentAction());
		openintent.putExtra("chat", chat);
		openintent.putExtra("flag", "message");
		openintent.putExtra("fromwhere", "notify");
		return openintent;
	}

	@Override
	public Intent getForegroundNotifyIntent(TelviVel chat) {
		// Returns null to suppress the notification when the chat screen is alive, on top and
		// already showing a conversation whose user name equals the message's houseid or form;
		// otherwise the base class decides.
		ChatActivity chatActivity = ChatManager.getInstance().getChatActivity();
		if (chatActivity != null && !chatActivity.isFinishing() && Tools.isTopActivity(mContext, chatActivity.getComponentName().toString())
				&& !TelviVelStringUtils.isNullOrEmpty(chatActivity.getChatToUsername())
				&& (chatActivity.getChatToUsername().equals(chat.houseid) || chatActivity.getChatToUsername().equals(chat.form))) {
			return null;
		}
		return super.getForegroundNotifyIntent(chat);
	}

	@Override
	public String getNotificationContent(TelviVel chat) {
		// The text is the sender's name followed by a fixed phrase meaning "sent a picture".
		return notificationUtils.getName() + "发来一张图片";
	}
}
