/*
 * Carries all of one card's content and settings, filled in by ImageCard.Builder. bind copies them
 * into a CardViewHolder: the title with its colour and optional style, the summary and date
 * (hidden when null), a thumbnail loaded through the given Glide RequestManager or else the
 * placeholder, and the click listeners. Holders are recycled, so bind sets every view on each
 * call.
 */
package rabbit.wallpapers.queruhd;

import android.content.Context;
import android.support.v4.widget.TextViewCompat;
import android.text.format.DateFormat;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Date;

/**
 * A card with a thumbnail, a title on the card's colour, a summary and a date.
 */
public final class ImageCard extends CardItem {

    private CharSequence title;
    private String summary;
    private Date date;
    private String thumbnailUrl;
    private Key thumbnailSignature;
    private int thumbnailPlaceholderResId;
    private RequestManager imageLoader;
    private DiskCacheStrategy imageOptions;
    private int style;
    private Context context;
    private OnCardClickListener clickListener;
    private OnCardLongClickListener longClickListener;
    private int color;

    @Override
    public void bind(CardViewHolder holder) {
        holder.title.setText(title);
        // The background is always set, so a colour of 0, the default when setColor is not called,
        // makes the title background transparent.
        holder.title.setBackgroundColor(color);
        // A style of 0 leaves the text appearance as the layout or an earlier bind of this holder
        // left it.
        if (style != 0) {
            TextViewCompat.setTextAppearance(holder.title, style);
        }
        holder.summary.setText(summary);
        holder.summary.setVisibility(summary == null ? View.GONE : View.VISIBLE);
        // Formats the date with the user's medium date format taken from context, so setContext
        // must be called whenever a date is set.
        holder.date.setText(date == null ? null : DateFormat.getMediumDateFormat(context).format(date));
        holder.date.setVisibility(date == null ? View.GONE : View.VISIBLE);
        if (thumbnailUrl == null || thumbnailUrl.isEmpty()) {
            // Clearing cancels any Glide load still aimed at this recycled view, so a late result
            // from an earlier card cannot replace the placeholder.
            Glide.clear(holder.thumbnail);
            holder.thumbnail.setImageResource(thumbnailPlaceholderResId);
        } else {
            // imageLoader must be set whenever a URL is given. The signature is part of Glide's
            // cache key, so a changed signature makes the same URL load afresh.
            imageLoader.load(thumbnailUrl).signature(thumbnailSignature).placeholder(thumbnailPlaceholderResId)
                    .diskCacheStrategy(imageOptions).into(holder.thumbnail);
        }
        // The listeners are replaced even when null, so a recycled holder never keeps the previous
        // card's listeners.
        holder.clickListener = clickListener;
        holder.longClickListener = longClickListener;
    }

    public static final class Builder {
        /**
         * Each builder fills one card instance and build returns that same instance, so a builder
         * should make only one card.
         */
        private final ImageCard card = new ImageCard();

        public Builder setTitle(CharSequence title) {
            card.title = title;
            return this;
        }

        public Builder setSummary(String summary) {
            card.summary = summary;
            return this;
        }

        public Builder setDate(Date date) {
            card.date = date;
            return this;
        }

        public Builder setThumbnail(String url, Key signature, int placeholderResId) {
            card.thumbnailUrl = url;
            card.thumbnailSignature = signature;
            card.thumbnailPlaceholderResId = placeholderResId;
            return this;
        }

        /**
         * The full image of the entry; this card shows only the thumbnail.
         */
        public Builder setImage(String url, Key signature, int placeholderResId) {
            return this;
        }

        public Builder setImageLoader(RequestManager imageLoader) {
            card.imageLoader = imageLoader;
            return this;
        }

        public Builder setImageOptions(DiskCacheStrategy imageOptions) {
            card.imageOptions = imageOptions;
            return this;
        }

        /**
         * A text appearance for the title; 0 keeps the layout's.
         */
        public Builder setStyle(int style) {
            card.style = style;
            return this;
        }

        public Builder setContext(Context context) {
            card.context = context;
            return this;
        }

        /**
         * The card's position in its list; clicks report the holder's own position.
         */
        public Builder setPosition(int position) {
            return this;
        }

        public Builder setOnItemClickListener(OnCardClickListener listener) {
            card.clickListener = listener;
            return this;
        }

        public Builder setOnItemLongClickListener(OnCardLongClickListener listener) {
            card.longClickListener = listener;
            return this;
        }

        public Builder setColor(int color) {
            card.color = color;
            return this;
        }

        public ImageCard build() {
            return card;
        }
    }
}
