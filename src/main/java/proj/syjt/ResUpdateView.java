/*
 * Draws the resource-update screen on a SurfaceView from its own render thread. surfaceCreated
 * sizes an off-screen RGB_565 bitmap, starts the thread, loads and scales the images and lays out
 * the bar. The thread then repaints about every 20 ms while conti holds, under one lock that
 * surfaceDestroyed also takes before clearing images. Download code feeds progress through the
 * static updateLoading, setLoadBar and incLoadBar, and setState picks what print draws.
 */
package proj.syjt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import proj.debug.Logger;
import proj.net.DownloadEntity;
import proj.util.Font;
import proj.util.Graphics;
import proj.util.GraphicsAndroid2D;
import proj.util.I18n;
import proj.util.Image;
import proj.util.Util;
import proj.util.Utils;
import proj.util.XColor;

/**
 * 资源更新界面类
 *
 */
public class ResUpdateView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	public static final int STATE_READY = 0;
	public static final int STATE_RUN = 1;
	public static final int STATE_CMGE = 2;

	private static int state = STATE_READY;

	/**
	 * Becomes 1 the first time setState gets STATE_RUN, and nothing shown sets it back. From then
	 * on the background cycles through the job images instead of bg_img.
	 */
	private static int displogo = 0;

	public static Context context;
	public static int screenWidth;
	public static int screenHeight;

	public static Graphics grap = null;
	public static Bitmap bitmap = null;
	public static boolean conti = true;
	public static Image cmge_img = null;
	public static Image[] job_img = null;
	public static Image loading_bar_img = null;
	public static Image loading_point_img = null;
	public static Image loading_content_img = null;
	public static Image[] number_image = null;
	public static Image number_bf = null;
	public static Image loading_bg_image = null;
	public static Image num_left_image = null;
	public static Image bg_img = null;
	public static String noticeString = "";
	public static String updateBarString = "";

	static int round_count = 0;
	private static boolean inited = false;
	private static int count = 0;
	private static int p_point = 1;
	public static SurfaceHolder holder;

	private Logger logger = null;
	/**
	 * Number of filled bar segments, 0 to 50 when set by updateLoading; printNum shows twice this
	 * value as a percentage.
	 */
	public static int loadBarCount;
	public static int f_count;
	int barlen = 0;
	int barx = 0;
	int bary = 0;
	int numY;
	int roundY;
	/**
	 * Pixel offset of the first filled segment from the bar's left edge; barbreak is the step
	 * between segments.
	 */
	int barleftRage = 38;
	int barbreak = 10;

	/**
	 * Zero-length array used only as the monitor shared by run, start and surfaceDestroyed.
	 */
	private byte[] lock = new byte[0];

	public static int getState() {
		return state;
	}

	public static void setState(int aState) {
		ResUpdateView.state = aState;
		if (aState == STATE_RUN) {
			displogo = 1;
		}
	}

	public ResUpdateView(Context context, Logger logger) {
		super(context);
		ResUpdateView.context = context;
		this.logger = logger;
		holder = getHolder();
		holder.addCallback(this);
	}

	private void loadImage() {
		cmge_img = Image.createImage("/cmge.png");
		bg_img = Image.createImage("/bg.png");
		job_img = new Image[4];
		job_img[0] = Image.createImage("/fashi.png");
		job_img[1] = Image.createImage("/qishi.png");
		job_img[2] = Image.createImage("/shenshi.png");
		job_img[3] = Image.createImage("/youxia.png");
		// Images are sized for a 440 px tall screen, so at 720 px the scale is 720/440 ≈ 1.64. The
		// cmge and bg images are always resized, the job images only when the height differs from
		// 440.
		float scale = screenHeight / 440f;
		cmge_img = new Image(Utils.resizeImage(cmge_img.getBitmap(), scale));
		bg_img = new Image(Utils.resizeImage(bg_img.getBitmap(), scale));
		if (screenHeight != 440) {
			job_img[0] = new Image(Utils.resizeImage(job_img[0].getBitmap(), scale));
			job_img[1] = new Image(Utils.resizeImage(job_img[1].getBitmap(), scale));
			job_img[2] = new Image(Utils.resizeImage(job_img[2].getBitmap(), scale));
			job_img[3] = new Image(Utils.resizeImage(job_img[3].getBitmap(), scale));
		}
		round_count = 0;
		loading_bar_img = Image.createImage("/loading_bar.png");
		loading_point_img = Image.createImage("/loading_point.png");
		loading_content_img = Image.createImage("/loading_content.png");
		number_image = new Image[10];
		for (int i = 0; i < 10; i++) {
			number_image[i] = Image.createImage("/n" + i + ".png");
		}
		number_bf = Image.createImage("/bf.png");
		loading_bg_image = Image.createImage("/loading_bg.png");
		num_left_image = Image.createImage("/num_left.png");
		inited = true;
	}

	private void resetImage() {
		inited = false;
		bg_img = null;
		round_count = 0;
		loading_bar_img = null;
		loading_point_img = null;
		loading_content_img = null;
		for (int i = 0; i < 10; i++) {
			number_image[i] = null;
		}
		number_image = null;
		loading_bg_image = null;
		num_left_image = null;
	}

	private void initBar() {
		barlen = loading_bar_img.getWidth();
		// Bar centered horizontally with its top 60 px above the bottom edge; the percentage sits
		// 22 px above the bar.
		barx = screenWidth / 2 - barlen / 2;
		bary = screenHeight - 60;

		numY = bary - 22;
		roundY = bary - 60;
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		screenWidth = getWidth();
		screenHeight = getHeight();
		bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
		grap = new GraphicsAndroid2D(bitmap);
		// The thread starts before loadImage, so it paints nothing until loadImage sets inited
		// after every image is loaded.
		start();
		grap.setFont(Font.getDefaultFont());
		logger.debug("ResUpdateView" + screenWidth + ":" + getWidth()	+ ":" + getHeight());
		loadImage();
		initBar();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Taking the lock waits for any frame in progress, so images are not cleared while print
		// uses them. Setting conti to false ends run's loop.
		synchronized (lock) {
			conti = false;
			resetImage();
		}
	}

	public final void forcePaint() {
		if(holder != null){
			// lockCanvas returns null when the surface is not available, and then the frame is
			// skipped.
			Canvas c = holder.lockCanvas();
			if (c != null) {
				try {
					// Points grap at this canvas before drawing; the canvas is posted even if
					// drawing throws.
					grap.update(c);
					print(grap);
				} catch (Exception e) {
					e.printStackTrace();
				}
				holder.unlockCanvasAndPost(c);
			}
		}
	}

	private void print(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.clearScreen(0, 0, screenWidth, screenHeight);
		printBgImg(g);
		// STATE_RUN shows the progress elements, STATE_CMGE a centered logo over black, and any
		// other state only the notice.
		if (state == STATE_RUN) {
			printNotice(g);
			printBar(g);
			printNum(g);
			printLoadingString(g);
		} else if(state == STATE_CMGE){
			g.setColor(XColor.black);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(cmge_img, (screenWidth-cmge_img.getWidth())/2,(screenHeight-cmge_img.getHeight())/2);
		} else {
			printNotice(g);
		}
	}

	private void printNotice(Graphics g) {
		if (noticeString != null && !"".equals(noticeString)) {
			g.setColor(16777215);
			g.setFont(18);
			g.drawString(noticeString, screenWidth / 2, 50, Graphics.HCENTER);
		}
	}

	private void printLoadingString(Graphics g) {
		if (updateBarString != null && !"".equals(updateBarString)) {
			g.setColor(16777215);
			g.setFont(18);
			g.drawString(updateBarString, screenWidth / 2, screenHeight - 10, Graphics.HCENTER);
		}
	}

	public static void updateLoading(DownloadEntity de) {
		updateBarString = I18n.c("progress_dialog_content_download", de.getDownloadedSizeString(),
		de.getFullSizeString(), de.getDownloadSpeedString());
		// Percent downloaded, halved, so the bar holds 0 to 50 segments: 30 downloaded of 60 gives
		// 50 / 2 = 25. Expects a non-zero full size.
		int p = (int) ((de.getDownloadedSize() * 100L) / de.getFullSize()) / 2;
		loadBarCount = p;
	}

	private void printNum(Graphics g) {
		g.drawImage(loading_bg_image, screenWidth / 2 - 55, numY - 18);
		drawNum(g, number_image, loadBarCount * 2, screenWidth / 2 - 36, numY, 0);
		// Three-digit values end one digit further right, so the percent sign moves 8 px right to
		// follow them.
		if (loadBarCount * 2 >= 100) g.drawImage(number_bf, screenWidth / 2, numY);
		else g.drawImage(number_bf, screenWidth / 2 - 8, numY);
		g.drawImage(num_left_image, screenWidth / 2 - 50, numY + 10);
		g.drawRegion(num_left_image, 0, 0, 8, 7, Graphics.TRANS_MIRROR, screenWidth / 2 + 60, numY + 10, 0);
	}

	private void printBar(Graphics g) {
		int x = barx + barleftRage;
		int y = bary + 6;
		// With loadBarCount 25, segments go at x, x+10, … x+240 and the point at x+250. The bar
		// frame is drawn last, over them.
		for (int i = 0; i < loadBarCount; i++) {
			g.drawImage(loading_content_img, barbreak * i + x, y);
		}
		g.drawImage(loading_point_img, loadBarCount * barbreak + x, y);
		g.drawImage(loading_bar_img, barx, bary);
	}

	private void printBgImg(Graphics g) {
		if (displogo == 1) {
			// count starts at 0, so the first frame moves p_point from 1 to 2. Each later 250
			// frames advance it to 3, 0, 1, 2 and around.
			if (count % 250 == 0) {
				p_point++;
				p_point = (p_point >= 4) ? 0 : p_point;
			}
			count++;
			g.drawImage(job_img[p_point], screenWidth / 2 - job_img[p_point].getWidth() / 2, screenHeight / 2- job_img[p_point].getHeight() / 2);
			}else{
			g.drawImage(bg_img, screenWidth / 2 - bg_img.getWidth() / 2, screenHeight / 2 - bg_img.getHeight() / 2);
		}
	}

	private void printGear(Graphics g) {
	}

	private void logic() {
	}

	public static void drawNum(Graphics g, Image[] image, int score, int x, int y, int stly) {
		if (score < 0) return;
		int charWidth = 12;
		// A single digit is drawn one place right, in the units slot of a two-digit number. So 7
		// goes at x+12, 42 at x and x+12, and 100 at x, x+12 and x+24.
		if (score < 10 && score >= 0) {
			g.drawImage(image[score], x + charWidth, y);
		} else {
			score = Math.abs(score);
			StringBuffer sb = new StringBuffer();
			sb.append(score);
			for (int i = 0; i < sb.length(); i++) {
				g.drawImage(image[sb.charAt(i) - '0'], x, y);
				x += charWidth;
			}
		}
	}

	private final void start() {
		synchronized (lock) {
			Thread renderThread = new Thread(this);
			conti = true;
			renderThread.start();
		}
	}

	public static void incLoadBar() {
		// Unlike setLoadBar, this is not capped at 50.
		loadBarCount++;
	}

	public static void setLoadBar(int count) {
		loadBarCount = count;
		loadBarCount = (loadBarCount <= 50) ? loadBarCount : 50;
	}

	@Override
	public void run() {
		while (true) {
			synchronized (lock) {
				// Checked under the lock, so a conti = false set by surfaceDestroyed ends the loop
				// at the next pass.
				if (!conti) break;
				try {
					f_count++;
					if (! inited) continue;
					logic();
					forcePaint();
				} catch (Exception e) {
					logger.warn(Util.expandException(e));
				}
			}
			try {
				// Sleeps outside the lock so surfaceDestroyed can acquire it between frames.
				Thread.sleep(20);
			} catch (Exception e) {
				logger.warn(Util.expandException(e));
			}
		}
	}

}
