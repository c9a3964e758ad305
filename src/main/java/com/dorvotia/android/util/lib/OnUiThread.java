package com.dorvotia.android.util.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvotia.android.std.displays.lib.ErrorDisplayActivity;

import java.util.Locale;

/**
 * UI helpers for an activity: text size, bookmark, page scroll, text color and e-mail.
 */
public final class OnUiThread {
    private static final String PREF_BOOKMARK_KEY = "bookmark";
    private static final String PREF_BOOKMARK_ORIENTATION_KEY = "bookmark.orientation.int";
    private static final String PREF_BOOKMARK_TV_HEIGHT_RATIO_KEY = "bookmark.tv.height.ratio";
    private static final String TV_HEIGHT_PORTRAIT_KEY = "tv.height.portrait";
    private static final String TV_HEIGHT_LANDSCAPE_KEY = "tv.height.landscape";

    private static final Object EMAIL_LOCK =  new Object();

    static final String FRAGMENT_EMAIL_BODY_SEE_ATTACHMENT = "Consult the attached document.";
    static final String FRAGMENT_EMAIL_SUBJECT_PART_1 = "Written by app ";
    static final String FRAGMENT_EMAIL_SUBJECT_PART_2 = " on an Android device";

    static final String FRAGMENT_EMAIL_NO_TEXT = "No text to send.";

    static final int MENU_BOOKMARK_ICON_ID = android.R.drawable.ic_menu_myplaces;
    static final String MENU_NAME_BOOKMARK = "Bookmark";
    static final String BOOKMARK_SET_BUTTON_LABEL	= "Set"
    				, BOOKMARK_GOTO_BUTTON_LABEL	= "Go To"
    				;

    public static final float TEXT_SIZE_UNKNOWN =  -1.0f
    						, TEXT_SIZE_MIN = 	1.0f
    						, TEXT_SIZE_FACTOR = 1.5f
    						;
    public static final String PREF_TEXT_SIZE_KEY = "textSize";

    private final Activity ACTIVITY;
    public final float SCALED_DENSITY;

/**
 * Holds scaled pixels, the unit passed to setTextSize(float).
 */
public volatile float textSizeFloat = TEXT_SIZE_UNKNOWN;
private volatile TextView[] tvsForTextSizeChanges = null;
private volatile int textSizeChangeDialogId = 0;
private volatile int textLengthLimitForTextSizeChange = 0;

    public volatile Object textSizeLock = null;

private volatile float tempTextSize = TEXT_SIZE_UNKNOWN;

private final DialogInterface.OnClickListener textSizeDelayDialogOnClickListener =
    new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            changeTextSize();
        }
    };

private final Runnable runnableForSavingNewTextSizeOnBgThread =
    new Runnable() {
        @SuppressWarnings("synthetic-access")
        @Override
        public void run() {
            SharedPreferences settings = ACTIVITY.getPreferences(Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putFloat(PREF_TEXT_SIZE_KEY, textSizeFloat);
            editor.commit();
            // Cleared only after commit returns, so a new size change can start only once the
            // previous one is stored.
            textSizeLock = null;
        }
    };


/**
 * -1 means no bookmark has been set.
 */
private volatile int bookmark = -1;
private volatile int bookmarkOrientationInt = Configuration.ORIENTATION_UNDEFINED;

private volatile AlertDialog.Builder bookmarkDialog = null;
private volatile String 	textForNoBookmarkToast = "No bookmark"
						, textForBookmarkSavedToast = "Bookmark saved"
						;
private volatile ScrollView scrollViewForBookmark = null;
private volatile TextView textViewForBookmark = null;
private volatile DialogInterface.OnClickListener bookmarkDialogOnClickListener =
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Set stores the current scroll position with its orientation and height factors,
				// saves it and confirms with a toast. Go To first rescales the stored position for
				// the current layout, then scrolls to it.
				if (whichButton == DialogInterface.BUTTON_POSITIVE)	{
					if (scrollViewForBookmark != null) {
						bookmark = scrollViewForBookmark.getScrollY();
						setBookmarkAdjustmentFactors(textViewForBookmark);
						bookmarkOrientationInt = currentOrientation;
						bookmarkTvHeightsRatio = tvHeightsRatio;
						bookmarkTvHeightsRatioSet = true;
						saveBookmark();
						Toast.makeText(ACTIVITY.getApplicationContext(), textForBookmarkSavedToast, Toast.LENGTH_SHORT).show();
					}
				} else if (whichButton == DialogInterface.BUTTON_NEGATIVE){
					if (bookmark >= 0) {
						adjustBookmark(textViewForBookmark);
						if (scrollViewForBookmark != null) {
							scrollViewForBookmark.scrollTo(0, bookmark);
						}
					} else {
						Toast.makeText(ACTIVITY, textForNoBookmarkToast, Toast.LENGTH_LONG).show();
					}
				}
			}
		};

/**
 * A height of 0 means it has not been measured yet.
 */
private volatile float 	tvHeightPortrait = 0.0f
					  , tvHeightLandscape = 0.0f
					  , tvHeightsRatio = 1.0f
					  , bookmarkTvHeightsRatio = 1.0f
					  ;

private boolean bookmarkTvHeightsRatioSet = false;

private volatile int currentOrientation = Configuration.ORIENTATION_UNDEFINED;

private volatile long pageScrollPreviousTouchEventMoment = 0L;
private final String PREF_PAGE_SCROLL_ENABLED_KEY = "pageScrollEnabled";
private volatile boolean 	pageScrollEnabled = 	true
						,	pageScrollLegacyDirection = false
						;
  private String pageScrollColorStringDefault = "#80808080"
  			   ,	pageScrollColorString = pageScrollColorStringDefault
  			   ;
  private ImageView img1 = null, img2 = null;
  private volatile ScrollView scrollViewForPageScroll = null;
  private final int	scrollTouchZoneMode = 2
  						, scrollTouchZonePixels = 30
  						;
  private final long scrollTouchRateMillis = 750L
  						;
  /**
   * By default a touch in the upper zone pages down and one in the lower zone pages up.
   */
  private int 	topDirection = ScrollView.FOCUS_DOWN
		  	 , 	bottomDirection = ScrollView.FOCUS_UP
             ;
  private int aqua = Color.rgb(51, 255, 204)
		  	, amberBright = Color.rgb(255, 204, 51)
		  	, amberLight = Color.parseColor("#FFF28E")
		  	, pink = Color.parseColor("#FFBFEF")
		  	;

  private final String PREF_TEXT_COLOR_INDEX_KEY = "textColorIndex";
  private int currentTextColorIndex = 1;
  /**
   * highlightColors is declared in the same statement and is indexed in parallel with textColors.
   * Index 1 is the default when no preference exists.
   */
  private int[] textColors = new int[] {
		  	  Color.WHITE
		  	, aqua
		  	, amberBright
		  	, amberLight
		  	, pink
		  	}

  // Same order as the text colors
  			  , highlightColors = new int[] {
  					  Color.BLUE
  					, Color.BLUE
  				  	, Color.BLUE
  					, Color.BLUE
  					, Color.BLUE
  					}

  					;
  private volatile String textColorSavedForToast = "Text color saved" ;
  private volatile TextView[] textViewsForTextColor = null;

  private final String emailMimeType = "message/rfc822";
  private volatile String errorMessage = "";

	public OnUiThread(Activity activity) {
		super();
		ACTIVITY = activity;
		// Read once, so later font-scale changes are not reflected in conversions.
		SCALED_DENSITY = ACTIVITY.getResources().getDisplayMetrics().scaledDensity;
	}

	public void restorePrefForTextSizeChange(SharedPreferences settings, TextView[] TVs, int alertDialogId, int textLengthLimitForTextSizeChangeGiven) {
		tvsForTextSizeChanges = TVs;
		textSizeChangeDialogId = alertDialogId;
		textLengthLimitForTextSizeChange = textLengthLimitForTextSizeChangeGiven;
		float textSize = settings.getFloat(PREF_TEXT_SIZE_KEY, TEXT_SIZE_UNKNOWN);
		// Applied only when a saved size of at least TEXT_SIZE_MIN exists. TEXT_SIZE_UNKNOWN (-1)
		// never passes this check.
		if (textSize >= TEXT_SIZE_MIN && TVs != null) {
			for (TextView TV : TVs) {
				float old = TV.getTextSize();
				if (textSize != old) {
					TV.setTextSize(textSize);
				}
			}
		}
	}

	/**
	 * Returns <b><code>TEXT_SIZE_UNKNOWN</code></b> if no saved text size found, otherwise returns the size.
	 *
	 * @param settings	<b><code>SharedPreferences</code></b>
	 * @return	<b><code>float</code></b>
	 */
	public static float getTextSizeFromSettings(SharedPreferences settings) {
		return settings.getFloat(PREF_TEXT_SIZE_KEY, TEXT_SIZE_UNKNOWN);
	}

	/**
	 * Returns <b><code>true</code></b> if the saved text size was applied to the text view.
	 *
	 * @param settings	<b><code>SharedPreferences</code></b>
	 * @param TV		<b><code>TextView</code></b>
	 * @return	<b><code>boolean</code></b>
	 */
	public static boolean changeTextSizeUsingSettings(SharedPreferences settings, TextView TV) {
		boolean ret = false;
		if (settings != null && TV != null) {
			float size = getTextSizeFromSettings(settings);
			// Unlike the restore above, any stored value other than TEXT_SIZE_UNKNOWN is applied.
			if (size != TEXT_SIZE_UNKNOWN) {
				float old = TV.getTextSize();
				if (size != old) {
					TV.setTextSize(size);
					ret = true;
				}
			}
		}
		return ret;
	}

	float pixelsToScaledPixels(float pix) {
		// For example, 30 px at a scaledDensity of 1.5 is 20 scaled pixels.
		return pix / SCALED_DENSITY;
	}

	/**
	 * Returns <b><code>true</code></b> if there are text views for text size changes.<br />
	 * <br />
	 * SIDE EFFECT:<br />
	 * If the text is too long, this causes a dialog to show on the screen.<br />
	 * When that dialog is closed by the user, eventually {@link #changeTextSize()} will execute
	 * from the {@link #textSizeDelayDialogOnClickListener}.
	 *
	 * @param isMakeLarger	<b><code>boolean</code></b>
	 * @return	<b><code>boolean</code></b>
	 */
	public boolean changeTextSize(boolean isMakeLarger) {
		boolean ret = false;
		if (tvsForTextSizeChanges != null && tvsForTextSizeChanges.length != 0) {
			ret = true;
			// A non-null lock means a change is already pending (waiting on the dialog or on the
			// save), so this request does nothing but still returns true.
			if (textSizeLock == null){
				textSizeLock = new Object();

				if (isMakeLarger) {
					// getTextSize is in pixels and setTextSize(float) takes scaled pixels, hence
					// the conversion. For example, 24 px at scaledDensity 2.0 is 12 sp, which
					// becomes 18 sp when enlarged and 8 sp when reduced.
					tempTextSize = pixelsToScaledPixels(tvsForTextSizeChanges[0].getTextSize()) * TEXT_SIZE_FACTOR;
				} else {
					tempTextSize = pixelsToScaledPixels(tvsForTextSizeChanges[0].getTextSize()) / TEXT_SIZE_FACTOR;
				}

				// Results below TEXT_SIZE_MIN are dropped and the lock is cleared, so shrinking
				// stops near 1 sp while enlarging is still allowed.
				if (!(tempTextSize < TEXT_SIZE_MIN)) {
					// Short text is resized at once. Text at or above the length limit first shows
					// the notification dialog, and the resize happens when its button calls
					// changeTextSize().
					if (tvsForTextSizeChanges[0].getText().length() < textLengthLimitForTextSizeChange) {
						changeTextSize();
					} else {
						ACTIVITY.showDialog(textSizeChangeDialogId);
					}
				} else {
					textSizeLock = null;
				}
			}
		}
		return ret;
	}

	public AlertDialog createDialogForTextSizeChangeLengthNotification(String textSizeChangeLengthNotificationText, String textSizeChangeLengthNotificationButtonLabel) {
		AlertDialog.Builder textSizeDelayDialogBuilder = new AlertDialog.Builder(ACTIVITY);
		textSizeDelayDialogBuilder.setMessage(textSizeChangeLengthNotificationText);
		textSizeDelayDialogBuilder.setCancelable(true);
		textSizeDelayDialogBuilder.setPositiveButton(textSizeChangeLengthNotificationButtonLabel, textSizeDelayDialogOnClickListener);
		// Closing the notice with Back drops the pending change, so later size changes still run.
		textSizeDelayDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				textSizeLock = null;
			}
		});
		return textSizeDelayDialogBuilder.create();
	}

    /**
     * Applies the size prepared by changeTextSize(boolean) to every registered view and saves it
     * on a background thread. textSizeLock stays set until that thread finishes, so further size
     * requests are ignored until the new size has been committed.
     */
    private void changeTextSize() {
		textSizeFloat = tempTextSize;
	    for (TextView TV : tvsForTextSizeChanges) {
	    	TV.setTextSize(textSizeFloat);
	    }
		Thread saveTextSizeThread = new Thread(runnableForSavingNewTextSizeOnBgThread, "savingNewTextSize");
		saveTextSizeThread.setUncaughtExceptionHandler(ExceptionHandlerForAndroid.IT);
		saveTextSizeThread.start();
    }

    public void bookmarkOption(ScrollView sv, TextView TV
    						 , String messageForBookmarkExists, String messageForNoBookmarkExists
    						 , String textForNoBookmarkToast
    						 , String textForBookmarkSavedToast) {
   		scrollViewForBookmark = sv;
   		textViewForBookmark = TV;
    	this.textForNoBookmarkToast = textForNoBookmarkToast;
    	this.textForBookmarkSavedToast = textForBookmarkSavedToast;
    	createBookmarkDialog(messageForBookmarkExists, messageForNoBookmarkExists);
        bookmarkDialog.show();
    }

    private void createBookmarkDialog(String messageForBookmarkExists, String messageForNoBookmarkExists) {
        bookmarkDialog = new AlertDialog.Builder(ACTIVITY);
        // The title is uppercased with the system locale, falling back to the default locale.
        bookmarkDialog.setTitle(MENU_NAME_BOOKMARK.toUpperCase(getCurrentLocaleOrDefault()));
        bookmarkDialog.setIcon(MENU_BOOKMARK_ICON_ID);
        bookmarkDialog.setCancelable(true);
        bookmarkDialog.setPositiveButton(BOOKMARK_SET_BUTTON_LABEL, bookmarkDialogOnClickListener);
        // A bookmark of -1 means none exists, so Go To is offered only for a stored position.
        if (bookmark >= 0) {
            bookmarkDialog.setNegativeButton(BOOKMARK_GOTO_BUTTON_LABEL, bookmarkDialogOnClickListener);
        }
        String s = bookmark >= 0 ? messageForBookmarkExists : messageForNoBookmarkExists;
        bookmarkDialog.setMessage(s);
    }

    public void adjustBookmark(TextView TV) {
    	// The original offset is kept so the bookmark is saved only when rescaling actually moved
    	// it.
    	int bkm = bookmark;
    	setBookmarkAdjustmentFactors(TV);
    	// Nothing is rescaled or saved while both the orientation and the height ratio match those
    	// of the bookmark.
    	if (currentOrientation != bookmarkOrientationInt || tvHeightsRatio != bookmarkTvHeightsRatio) {
    		if ( currentOrientation == bookmarkOrientationInt) {
    			// Only rescale once a height ratio has been recorded for the bookmark
        		if (bookmarkTvHeightsRatioSet) {
        			// Same orientation but a different height ratio: scale by the new ratio over
        			// the old one. For example, 1000 px with an old ratio of 1.5 and a new ratio
        			// of 1.8 becomes 1200.
        			bookmark = Math.round(bookmark * tvHeightsRatio / bookmarkTvHeightsRatio);
        		}
    		} else {
    	    	// tvHeightsRatio is the portrait height over the landscape height. With a ratio of
    	    	// 1.5, 600 px becomes 900 when moving to portrait and 900 becomes 600 when moving
    	    	// to landscape.
    	    	if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
    	    		bookmark = Math.round(bookmark * tvHeightsRatio);
    	    	} else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
    	    		if (tvHeightsRatio != 0) bookmark = Math.round(bookmark / tvHeightsRatio);
    	    	}
    		}
        	// Records the bookmark as belonging to the current orientation and ratio, so a later
        	// call with the same values leaves it unchanged.
        	bookmarkOrientationInt = currentOrientation;
        	bookmarkTvHeightsRatio = tvHeightsRatio;

        	if (!bookmarkTvHeightsRatioSet) bookmarkTvHeightsRatioSet = true;

        	if (bkm != bookmark) saveBookmark();
        }
    }

    /**
     * Records the text view height for the current orientation and updates {@link #tvHeightsRatio};
     * changed heights are saved.
     *
     * @param TV
     */
    public void setBookmarkAdjustmentFactors (TextView TV) {
    	// The orientation that the displays record through OnAnyThread.setConfigurationDependents.
    	currentOrientation = OnAnyThread.IT.currentOrientation;
    	// Snapshot of the heights before update, so only heights that changed are written to the
    	// preferences.
    	float 	hp = tvHeightPortrait
    		 ,	hl = tvHeightLandscape
    		 ;
        switch (currentOrientation) {
		// Undefined and square orientations store the same height for both, which gives a ratio of
		// 1.
		case Configuration.ORIENTATION_UNDEFINED:
			tvHeightPortrait = TV.getHeight();
			tvHeightLandscape = TV.getHeight();
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			tvHeightPortrait = TV.getHeight();
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			tvHeightLandscape =  TV.getHeight();
			break;
		case Configuration.ORIENTATION_SQUARE:
			tvHeightPortrait = TV.getHeight();
			tvHeightLandscape = TV.getHeight();
			break;
		default:
			break; // Nothing to do for unexpected values
		}
		// A ratio needs both heights. Until both are known, the view's own height over width is
		// used instead. For example, 1600 portrait over 800 landscape gives 2.0.
		if (tvHeightLandscape != 0.0f && tvHeightPortrait != 0.0f) {
			tvHeightsRatio = tvHeightPortrait / tvHeightLandscape;
			if (hp != tvHeightPortrait) saveTvHeight(TV_HEIGHT_PORTRAIT_KEY, tvHeightPortrait);
			if (hl != tvHeightLandscape) saveTvHeight(TV_HEIGHT_LANDSCAPE_KEY, tvHeightLandscape);
		} else {
			tvHeightsRatio = getHeightOverWidth(TV);
		}
    }

    public float getScreenHWRatio() {
    	DisplayMetrics metrics = getDisplayMetrics();
    	// A zero width returns 1.0 to avoid dividing by zero. 1920 by 1080 gives about 1.78.
    	return metrics.widthPixels == 0 ? 1.0f : (float) metrics.heightPixels / metrics.widthPixels;
    }

    /**
     * Returns the DisplayMetrics of the default display.
     *
     * @return DisplayMetrics
     */
    public DisplayMetrics getDisplayMetrics() {
    	Display di = getDisplay();
    	DisplayMetrics metrics = new DisplayMetrics();
    	di.getMetrics(metrics);
    	return metrics;
    }

    /**
     * Returns the default {@link android.view.Display}.
     *
     * @return Display
     */
    public Display getDisplay() {
    	WindowManager wm = (WindowManager) ACTIVITY.getSystemService(Context.WINDOW_SERVICE);
    	Display di = wm.getDefaultDisplay();
    	return di;
    }

    private float getHeightOverWidth(TextView TV) {
    	float how;
    	// Before layout the view reports zero size, so the screen's height over width is used.
    	if (TV != null && TV.getWidth() != 0 && TV.getHeight() != 0) {
    		how = (float) TV.getHeight() / TV.getWidth();
    	} else {
    		how = getScreenHWRatio();
    	}
    	return how;
    }

    private void saveBookmark() {
    	// The thread reads bookmark and its factors when it runs, not when it is created, so it
    	// stores whatever values are current at that moment.
    	Thread thread = new Thread("to_save_bookmark") {
    		@SuppressWarnings("synthetic-access")
    		@Override
    		public void run() {
    			SharedPreferences settings = ACTIVITY.getPreferences(Activity.MODE_PRIVATE);
    			SharedPreferences.Editor editor = settings.edit();
    			editor.putInt(PREF_BOOKMARK_KEY, bookmark);
    			editor.putInt(PREF_BOOKMARK_ORIENTATION_KEY, bookmarkOrientationInt);
    			editor.putFloat(PREF_BOOKMARK_TV_HEIGHT_RATIO_KEY, bookmarkTvHeightsRatio);
    			editor.commit();
    		}
    	};
    	thread.setUncaughtExceptionHandler(ExceptionHandlerForAndroid.IT);
        synchronized (PREF_BOOKMARK_KEY) {
        	thread.start();
        }
    }

    /**
     * Restore saved {@link #bookmark}, {@link #bookmarkOrientationInt}, {@link #bookmarkTvHeightsRatio}
     * and text view height preferences.
     *
     * @param settings
     */
    public void restoreBookmark(SharedPreferences settings) {
    	// Missing keys keep the current field values, except the ratio, which falls back to 1.0.
    	// bookmarkTvHeightsRatioSet is not set here, so the first same-orientation adjustment
    	// after a restore only records the ratio.
    	bookmark = settings.getInt(PREF_BOOKMARK_KEY, bookmark);
    	bookmarkOrientationInt = settings.getInt(PREF_BOOKMARK_ORIENTATION_KEY, bookmarkOrientationInt);
    	bookmarkTvHeightsRatio = settings.getFloat(PREF_BOOKMARK_TV_HEIGHT_RATIO_KEY, 1.0f);
    	tvHeightPortrait = settings.getFloat(TV_HEIGHT_PORTRAIT_KEY, tvHeightPortrait);
    	tvHeightLandscape = settings.getFloat(TV_HEIGHT_LANDSCAPE_KEY, tvHeightLandscape);
    }

    private void saveTvHeight(final String key, final float tvHeight) {
    	Thread thread = new Thread("to_save_tvHeight") {
    		@SuppressWarnings("synthetic-access")
    		@Override
    		public void run() {
    			SharedPreferences settings = ACTIVITY.getPreferences(Activity.MODE_PRIVATE);
    			SharedPreferences.Editor editor = settings.edit();
    			editor.putFloat(key, tvHeight);
    			editor.commit();
    		}
    	};
    	thread.setUncaughtExceptionHandler(ExceptionHandlerForAndroid.IT);
        synchronized (key) {
        	thread.start();
        }
    }

    /**
     * If {@link #pageScrollEnabled} is <b><code>true</code></b>, adds the page scroll corner images to the layout.
     * Then validates {@link #pageScrollColorString}, falling back to {@link #pageScrollColorStringDefault}.
     *
     * @param settings
     * @param layout the RelativeLayout to place the images into
     * @param Listener
     * @param sv
     */
    public void restorePrefForPageScroll(SharedPreferences settings, RelativeLayout layout, View.OnTouchListener Listener, ScrollView sv) {
    	if (pageScrollEnabled) setPageScrollGraphics(layout, Listener, sv);
    	// Runs after the graphics are added, so the corner images use the colour string as it was
    	// before this check.
    	pageScrollColorString = getValidColorString("#80808080", pageScrollColorStringDefault);
    }

    private void setPageScrollGraphics(RelativeLayout layout, View.OnTouchListener Listener, ScrollView sv) {
    	scrollViewForPageScroll = sv;
        ShapeDrawable rec1 = new ShapeDrawable();
        img1 = new ImageView(ACTIVITY);
        img1.setImageDrawable(rec1);
        int color = Color.parseColor(pageScrollColorString);
    	img1.setBackgroundColor(color);
        //... top right corner
    	RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(scrollTouchZonePixels, scrollTouchZonePixels);
    	params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.addView(img1, params1);

        ShapeDrawable rec2 = new ShapeDrawable();
        img2 = new ImageView(ACTIVITY);
        img2.setImageDrawable(rec2);
    	img2.setBackgroundColor(color);
        //... bottom right corner
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(scrollTouchZonePixels, scrollTouchZonePixels);
    	params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(img2, params2);

        img1.setOnTouchListener(Listener);
        img2.setOnTouchListener(Listener);
    }

    /*
    MotionEvent.getEventTime() returns the time (in ms) of this event as it was noticed by the system,
    on the same base as SystemClock.uptimeMillis().
     */
    public boolean onTouch(View v, MotionEvent ev) {
        long moment = ev.getEventTime();
        boolean valid = false;
        // Touches within 750 ms of the last accepted one are dropped. Every event counts,
        // including moves and ups, so one tap scrolls only once. An accepted touch at 10000 ms
        // rejects one at 10500 and accepts one at 10750. A zero previous moment means the first
        // touch is always accepted.
        if (pageScrollPreviousTouchEventMoment > 0 && moment - pageScrollPreviousTouchEventMoment < scrollTouchRateMillis) {
        	// Too soon after the previous accepted touch
        } else {
        	pageScrollPreviousTouchEventMoment = moment;
        	pageScroll(v, ev);
        	valid = true;
        }
        // Returns true only for an accepted touch, so the listener consumes only the events that
        // scrolled.
        return valid;
    }

    private void pageScroll(View img, MotionEvent ev) {
    	// scrollTouchZoneMode is a final 2, so the corner mode in the default branch is the one
    	// that runs.
    	switch (scrollTouchZoneMode) {
		case 0:
			pageScrollHalfMode(ev);
			break;
		case 1: // Threshold mode is not implemented
			break;
		default:
			pageScrollEdgeRightCornerMode(img, ev);
		}
    }

    private void pageScrollHalfMode(MotionEvent ev) {
    	if (scrollViewForPageScroll != null) {
	    	int middle = scrollViewForPageScroll.getHeight() / 2;
	    	// Touches in the upper half use the top direction. pageScrollLegacyDirection swaps the
	    	// two directions.
	    	int i = ev.getY() < middle ? getTopDirection() : getBottomDirection();
	    	scrollViewForPageScroll.pageScroll(i);
    	}
    }

    private int getTopDirection() { return pageScrollLegacyDirection ? bottomDirection : topDirection; }
    private int getBottomDirection() { return pageScrollLegacyDirection ? topDirection : bottomDirection; }

    private void pageScrollEdgeRightCornerMode(View img, MotionEvent ev) {
    	// Both corner images share one listener, so the touched view is matched by identity: the
    	// top image pages down and the bottom image pages up.
    	if (img1 != null  && img1.equals(img)) {
	    	scrollViewForPageScroll.pageScroll(ScrollView.FOCUS_DOWN);
    	} else if (img2 != null  && img2.equals(img)) {
	    	scrollViewForPageScroll.pageScroll(ScrollView.FOCUS_UP);
    	}
    }

    public int restorePrefForTextColor(SharedPreferences settings, TextView[] TVs, String textColorSavedForToastGiven) {
		textColorSavedForToast   =   textColorSavedForToastGiven;
		textViewsForTextColor   =   TVs;
		return setTextColorUsingIndex(settings.getInt(PREF_TEXT_COLOR_INDEX_KEY, currentTextColorIndex), true);
    }

    /**
     * Switches to the next text colour, saves its index in the preferences and applies it.
     *
     * @return the new index into {@link #textColors}, or -1 if there are no text colours.
     */
    public int nextTextColor() {
		return setTextColorUsingIndex(currentTextColorIndex + 1, false);
    }

    /**
     * @param index of the colour for which a highlight background colour is needed
     */
    public int getHighlightColor(int index) {
    	// Negative indices clamp to 0 and large ones wrap. Index 7 with 5 colours gives 2.
    	if (index < 0) index = 0;
        return highlightColors[index % highlightColors.length];
    }

    /**
     * Use modulus to be able to change the colour list without having to also change the index.
     * When the index changes and not starting, writes the new colour index in the preference file and shows a toast.
     * Applies the colour to {@link #textViewsForTextColor}.
     *
     * @param index	newTextColorIndex	<b><code>int</code></b>
     * @param starting	<b><code>true</code></b> to apply without saving or showing the toast
     *
     * @return	<b><code>int</code></b> = index % textColors.length, or -1 if {@link #textColors} doesn't exist
     */
    private int setTextColorUsingIndex(int index, boolean starting) {
        int newTextColorIndex;
        if (textColors == null || textColors.length == 0) {
        	newTextColorIndex = -1;
        } else {
        	if (index < 0) index = 0; //set the index to 0
        	// The modulo lets the index wrap: with 5 colours, index 5 becomes 0, so nextTextColor
        	// cycles through the list. Negative indices become 0.
        	newTextColorIndex = index % textColors.length;
	        // Saving and the toast happen only when the index really changes and not during
	        // restore. This commit runs on the calling thread, unlike the bookmark and size saves.
	        if (currentTextColorIndex != newTextColorIndex) {
	        	currentTextColorIndex = newTextColorIndex;
	        	if (!starting) { // if not starting, write the new colour index in the preference file and display toast - saved colour
	        		SharedPreferences settings = ACTIVITY.getPreferences(Activity.MODE_PRIVATE);
	        		SharedPreferences.Editor editor = settings.edit();
	        		editor.putInt(PREF_TEXT_COLOR_INDEX_KEY, currentTextColorIndex);
	        		editor.commit();
	        		Toast.makeText(ACTIVITY, textColorSavedForToast, Toast.LENGTH_SHORT).show();
	        	}
	        }
	        // restorePrefForTextColor must have run first. A null view array throws
	        // NullPointerException here.
	        for (TextView TV : textViewsForTextColor) {
				setTextColor(textColors[newTextColorIndex], TV);
	        }
        }
        return newTextColorIndex;
	}

    private void setTextColor(int newColor, TextView TV) {
    	if (TV != null) TV.setTextColor(newColor);
    }

    /**
     * Returns the locale of the system configuration if set, otherwise the default locale.
     */
    Locale getCurrentLocaleOrDefault() {
    	Configuration outConfig = getConfig();
    	return outConfig.locale == null ? Locale.getDefault() : outConfig.locale;
    }

    private Configuration getConfig() {
        Configuration outConfig = new Configuration();
        Settings.System.getConfiguration(ACTIVITY.getContentResolver(), outConfig);
        return outConfig;
    }

    /**
     * Returns colorString if it can be parsed as a colour, otherwise Default.
     */
    public static synchronized String getValidColorString(String colorString, String Default) {
        String ret = colorString;
        try {
        	// parseColor throws IllegalArgumentException for an unknown format, which selects the
        	// default.
        	Color.parseColor(colorString);
        } catch (IllegalArgumentException e) {
            ret = Default;
        }
        return ret;
    }

	/**
	 * Opens a dialog window to let the user prepare a send email
	 *
	 * @param destinations	<b><code>String[]</code></b>
	 * @param buf	<b><code>StringBuffer</code></b> NULL if nothing to send
	 * @param appName	<b><code>String</code></b>
	 * @param id	<b><code>int</code></b> id of the error dialog for email problems
	 */
    public void emailOption(String[] destinations, StringBuffer buf, String appName, int id) {
		// A null or empty buffer sends the fixed no-text message. The String overload below sends
		// an empty body instead.
		String text = buf == null || buf.length() <= 0 ? FRAGMENT_EMAIL_NO_TEXT : buf.toString();
		emailOption(destinations, text, null, appName, id);
    }

	/**
	 * Opens a dialog window to let the user prepare a send email
	 *
	 * @param destinations	<b><code>String[]</code></b>
	 * @param text	<b><code>String</code></b> NULL if nothing to send
	 * @param appName	<b><code>String</code></b>
	 * @param id	<b><code>int</code></b> id of the error dialog for email problems
	 */
    public void emailOption(String[] destinations, String text, String appName, int id) {
		text = text == null ? "" : text;
		emailOption(destinations, text, null, appName, id);
    }

	/**
	 * Opens a dialog window to let the user prepare a send email.
	 * The attachment is not used; any problem is reported through {@link #displayErrorAlert(String, int)}.
	 *
	 * @param destinations	<b><code>String[]</code></b>
	 * @param text		<b><code>String</code></b>
	 * @param uri		<b><code>Uri</code></b>
	 * @param appName	<b><code>String</code></b>
	 * @param id		<b><code>int</code></b> id of the error dialog for email problems
	 */
    private void emailOption(String[] destinations, String text, Uri uri, String appName, int id) {
		try {
			String subject = FRAGMENT_EMAIL_SUBJECT_PART_1 + appName + FRAGMENT_EMAIL_SUBJECT_PART_2;
			emailWithoutAttachment(destinations, subject, text, appName);
		} catch (Throwable ex) {
			displayErrorAlert("" + ex, id);
		}
    }

	/**
	 * Opens a dialog window to let the user prepare a send email with text in the body.
	 *
	 * @param destinations	<b><code>String[]</code></b> omitted if NULL
	 * @param subject		<b><code>String</code></b>
	 * @param text	<b><code>String</code></b> NULL if nothing to send
	 * @param appName	<b><code>String</code></b>
	 */
	private void emailWithoutAttachment(String[] destinations, String subject, String text, String appName) {
		text = text == null ? "" : text;
        Intent sendEmail = new Intent(android.content.Intent.ACTION_SEND);
		// With null destinations the recipient field is left for the user to fill in.
		if (destinations != null) sendEmail.putExtra(android.content.Intent.EXTRA_EMAIL, destinations);
        sendEmail.putExtra(android.content.Intent.EXTRA_TEXT, text);
        sendEmail.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        // The message/rfc822 type limits the chooser to apps that handle e-mail.
        sendEmail.setType(emailMimeType);
        // The mail activity is cleared from the task if the task is reset.
        sendEmail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        ACTIVITY.startActivity(Intent.createChooser(sendEmail, appName)); 
	}

	/**
	 * Shows the error dialog with the given id, or logs the message if the id is negative.
	 *
	 * @param s		<b><code>String</code></b> message
	 * @param id	<b><code>int</code></b>
	 */
    public void displayErrorAlert(final String s, final int id) {
    	if (id < 0) {
    		Log.e(getClass().getSimpleName() + ".displayErrorAlert" + " id=" + id, s);
    	} else {
			// Posted to the UI thread because showDialog must run there and callers may be on
			// background threads.
			ACTIVITY.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Set before showDialog so the dialog can read the message when it is
						// created or prepared. Failures while showing it are ignored.
						errorMessage = s;
						//if a dialog doesn't exist it will be created
						ACTIVITY.showDialog(id);
					} catch (Throwable T) {
					}
				}
			});
    	}
    }

    /**
     * Passes a formatted error message to {@link ErrorDisplayActivity} for display before shutdown.
     *
     * @param message	<b><code>String</code></b>
     * @param activity	<b><code>Activity</code></b> that crashed
     */
    public static void abendOnUi(String message, Activity activity) {
    	ErrorDisplayActivity.show(ErrorDisplayActivity.getErrorMessageForDisplayBeforeShutdown(message, activity), activity);
    }

}
