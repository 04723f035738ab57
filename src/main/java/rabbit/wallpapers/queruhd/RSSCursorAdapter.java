/*
 * Turns each row of a feed-entry cursor into an ImageCard and forwards card clicks and long clicks
 * to item listeners, together with the cursor and adapter position. createItem reads the
 * media_link, thumb, title, summary and pubdate columns. The pubdate string also becomes the Glide
 * signature, so an entry whose date text changes gets new cache keys for its images.
 */
package rabbit.wallpapers.queruhd;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.util.DiffUtil;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.EmptySignature;
import com.bumptech.glide.signature.StringSignature;

import java.util.Date;

public final class RSSCursorAdapter extends CursorCardAdapter implements OnCardClickListener, OnCardLongClickListener {

	private OnItemClickListener itemClickListener;
	private OnItemLongClickListener itemLongClickListener;
	/**
	 * Shared transparent drawable that imageGetter returns for every img tag in a title, so titles
	 * never load inline images.
	 */
	protected static ColorDrawable placeholder;
	private int accentColor;
    private int placeholderResId;
	/**
	 * When false, createItem leaves both thumbnail and image null; when useMediaLink is also set,
	 * a non-empty media_link replaces the thumb column as the thumbnail.
	 */
	protected boolean mediaEnabled;
	protected boolean useMediaLink;
	protected boolean hideSummary;
	
	static { placeholder = new ColorDrawable(Color.TRANSPARENT); }

	public interface OnItemClickListener {
		public void onItemClick(Cursor cursor, int pos);
	}

	public interface OnItemLongClickListener {
		public void onItemLongClick(Cursor cursor, int pos);
	}

	public RSSCursorAdapter(Context context, 
            OnItemClickListener iListener, OnItemLongClickListener iLongListener, String signatureToken) {
		super(new CardLayout(R.layout.grid_square_title_auto_01),
                signatureToken);
		diffEnabled = true;
		cardLayout.setColor(ThemeColors.accentColor);
		this.itemClickListener = iListener;
		this.itemLongClickListener = iLongListener;
		this.mediaEnabled = true;
		this.hideSummary = false;
        // Fallback card colour, used only when ThemeColors.accentColor is 0.
        this.accentColor = ThemeUtils.resolveColor(context, R.attr.colorPrimary);
        this.placeholderResId = R.drawable.photo_default_padded_01;
	}

    /**
     * A null or empty token gives EmptySignature, so the cache key then depends on the URL alone.
     * For example, a pubdate of "" yields EmptySignature, while "Mon, 1 Jan" yields a
     * StringSignature.
     */
    private static Key createSignature(final String token) {
        if (token != null && !token.equals(""))
            return new StringSignature(token);
        else
            return EmptySignature.obtain();
    }

	@Override
	protected final DiffUtil.DiffResult calculateDiff(Cursor oldCursor,
			Cursor newCursor, int oldPos, int newPos) {
		// Passing false turns off move detection, so reordered rows come out as removals and
		// insertions.
		return DiffUtil.calculateDiff(new CursorDiffCallback(oldCursor, newCursor, oldPos, newPos), false);
	}

	@Override
	public final CardItem createItem(Context context, Cursor cursor, int pos) {
		// A null cursor yields a null item instead of throwing.
		if (cursor == null) return null;
		final String thumb, image;
		if (mediaEnabled) {
			image = cursor.getString(cursor.getColumnIndexOrThrow("media_link"));
			// Example: with useMediaLink true and media_link equal to "", the thumb column
			// supplies the thumbnail.
			if (useMediaLink && image != null && !image.equals("")) {
				thumb = image;
			} else {
				thumb = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
			}
		} else {
			image = null;
			thumb = null;
		}
        // The thumbnail and the full image use the same placeholder resource.
        final int thumbPhResId = this.placeholderResId;
        final int imagePhResId = this.placeholderResId;
		final Spanned title = Html.fromHtml(cursor.getString(
				cursor.getColumnIndexOrThrow("title")), imageGetter, null);
		String summary = cursor.getString(
				cursor.getColumnIndexOrThrow("summary"));
		if (summary != null) {
			// A summary that equals the title text, or is empty, becomes null; otherwise only
			// leading whitespace is stripped. The title check happens before stripping, so "
			// Title" is kept as "Title".
			if (!summary.equals(title.toString()) && !summary.equals("")) {
				summary = summary.replaceAll("^\\s+", "");
			} else {
				summary = null;
			}
		}
		final String dateSrc = cursor.getString(
				cursor.getColumnIndexOrThrow("pubdate"));
		final Date date;
		// A null or empty pubdate skips parsing and leaves the date null.
		if (dateSrc == null || dateSrc.equals("")) date = null;
		else date = FeedDateUtils.parseDate(dateSrc);
		
		return new ImageCard.Builder()
			.setTitle(title)
			.setSummary(summary)
			.setDate(date)
            .setThumbnail(thumb, createSignature(dateSrc), thumbPhResId)
            .setImage(image, createSignature(dateSrc), imagePhResId)
			.setImageLoader(imageLoader)
			.setImageOptions(imageOptions)
			.setStyle(layoutConfig.style)
			.setContext(context)
			.setPosition(pos)
			.setOnItemClickListener(this)
			.setOnItemLongClickListener(this)
			.setColor(ThemeColors.accentColor != 0 ? ThemeColors.accentColor : accentColor)
			.build();
	}

	@Override
	public final boolean onItemLongClick(CardViewHolder rh) {
		// Both handlers pass the holder's current adapter position, along with the cursor that
		// getCursorAt returns for it.
		int pos = rh.getAdapterPosition();
		Cursor cursor = getCursorAt(pos);
		if (itemLongClickListener != null) {
			itemLongClickListener.onItemLongClick(cursor, pos);
			// The long click is reported as consumed only when a listener exists.
			return true;
		}
		return false;
	}

	@Override
	public final void onItemClick(View view, CardViewHolder rh) {
		int pos = rh.getAdapterPosition();
		Cursor cursor = getCursorAt(pos);
		if (itemClickListener != null)
			itemClickListener.onItemClick(cursor, pos);
	}
	
	/**
	 * Runs while each title is parsed and returns the shared placeholder whatever the source.
	 */
	static Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            return placeholder;
        }
    };
    
}
