/*
 * Feeds a RecyclerView from one mixed list that can hold Subject entries, loaded NativeAd objects
 * and ExamItemsAdapter.AdPlaceholder markers, and picks a layout and holder for each element type.
 * When a placeholder row is bound, the adapter asks the NativeAdManager singleton for an ad. If
 * one is ready, the ad replaces the placeholder in the same list slot; if not, a listener keyed by
 * the placeholder's identity hash is registered, a load is requested, and the swap happens when
 * the listener fires. The listeners live in placeholderListeners and are removed on delivery, on
 * recycling, on detachment and in release(). setItems replaces the list through DiffUtil and
 * destroys ads that drop out.
 */
package com.ralbenia.unebpastpapers.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenia.unebpastpapers.MainActivity;
import com.ralbenia.unebpastpapers.R;
import com.ralbenia.unebpastpapers.models.Subject;
import com.ralbenia.unebpastpapers.utilities.NativeAdManager;
import com.ralbenia.unebpastpapers.utilities.NativeAdManager.AdAvailabilityListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

public class SubjectItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Values returned by getItemViewType and switched on in onCreateViewHolder; any element that
     * is neither a NativeAd nor a placeholder gets 0, the subject layout.
     */
    private static final int VIEW_TYPE_SUBJECT = 0;
    private static final int VIEW_TYPE_AD = 1;
    private static final int VIEW_TYPE_AD_PLACEHOLDER = 2;

    /**
     * Routes subject clicks to MainActivity and, cast to Activity, is used to fetch ads; when it
     * is neither, clicks do nothing and placeholders are never filled.
     */
    private final Context mContext;
    // Use Object list so we can store Subject and NativeAd objects similarly to ExamItemsAdapter
    private List<Object> items;

    /**
     * Pending ad listeners keyed by System.identityHashCode of their placeholder, so at most one
     * listener is queued per placeholder instance; the same key is stored as the placeholder row's
     * view tag so onViewRecycled can find it.
     */
    private final SparseArray<NativeAdManager.AdAvailabilityListener> placeholderListeners = new SparseArray<>();

    /**
     * Copying initialItems keeps later changes to the caller's list out of the adapter, and null
     * becomes an empty list. Because stable ids are enabled, getItemId has to return the same
     * value for the same element across updates.
     */
    public SubjectItemsAdapter(Context context, List<Object> initialItems) {
        mContext = context;
        // ensure mutable list copy for internal mutation and avoid reference aliasing
        this.items = (initialItems != null) ? new ArrayList<>(initialItems) : new ArrayList<>();
        setHasStableIds(true);
    }

    /**
     * Destroys every NativeAd still in the list, ignoring exceptions so one failing ad doesn't
     * stop the rest, then unregisters every pending placeholder listener from the manager and
     * empties the map.
     */
    public void release() {
        if (items != null) {
            for (Object obj : items) {
                if (obj instanceof NativeAd) {
                    try {
                        ((NativeAd) obj).destroy();
                    } catch (Exception ignored) {}
                }
            }
        }
        for (int i = 0; i < placeholderListeners.size(); i++) {
            NativeAdManager.AdAvailabilityListener l = placeholderListeners.valueAt(i);
            if (l != null) NativeAdManager.getInstance().removeQueue1Listener(l);
        }
        placeholderListeners.clear();
    }

    /**
     * Classifies by the element's runtime type; an element of any other type gets the subject
     * type, and its bind branch then does nothing because that branch also checks for Subject.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof Subject) {
            return VIEW_TYPE_SUBJECT;
        } else if (item instanceof NativeAd) {
            return VIEW_TYPE_AD;
        } else if (item instanceof ExamItemsAdapter.AdPlaceholder) {
            return VIEW_TYPE_AD_PLACEHOLDER;
        }
        return VIEW_TYPE_SUBJECT; // fallback
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Each view type inflates its own layout; the ad layout's root is cast to NativeAdView
        // inside AdViewHolder.
        if (viewType == VIEW_TYPE_AD) {
            View adView = inflater.inflate(R.layout.native_ad_small_item, parent, false);
            return new AdViewHolder(adView);
        } else if (viewType == VIEW_TYPE_AD_PLACEHOLDER) {
            View placeholderView = inflater.inflate(R.layout.native_ad_placeholder, parent, false);
            return new PlaceholderViewHolder(placeholderView);
        } else {
            View subjectView = inflater.inflate(R.layout.recyclerview_subject_item, parent, false);
            return new SubjectViewHolder(subjectView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);

        // Both checks are needed because a SubjectViewHolder can be created for an element that is
        // not a Subject (the fallback type); such a row is left unbound.
        if (holder instanceof SubjectViewHolder && item instanceof Subject) {
            Subject subject = (Subject) item;
            SubjectViewHolder viewHolder = (SubjectViewHolder) holder;
            viewHolder.setIsRecyclable(true);
            viewHolder.title.setText(subject.getSubjectName());

            // The lambda captures this Subject, so a recycled holder gets a fresh listener on each
            // bind; a click reaches onSubjectSelected only when the context is a MainActivity.
            viewHolder.listItem.setOnClickListener(view -> {
                // use mContext to notify MainActivity
                if (mContext instanceof MainActivity) {
                    ((MainActivity) mContext).onSubjectSelected(subject);
                }
            });

        } else if (holder instanceof PlaceholderViewHolder) {
            // Placeholder rows show no content of their own; binding only starts the ad lookup or
            // queues a listener.
            tryLoadAdForPlaceholder(holder, position);

        } else if (holder instanceof AdViewHolder && item instanceof NativeAd) {
            // Bind NativeAd into ad_view
            NativeAd nativeAd = (NativeAd) item;
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            adViewHolder.setIsRecyclable(true);

            // Map ad fields into the NativeAdView views
            adViewHolder.headline.setText(nativeAd.getHeadline());
            // Each optional asset is shown only when present and set to GONE otherwise, so a
            // recycled holder never shows a previous ad's advertiser, rating, body, icon or
            // button.
            if (nativeAd.getAdvertiser() != null) {
                adViewHolder.advertiser.setText(nativeAd.getAdvertiser());
                adViewHolder.advertiser.setVisibility(View.VISIBLE);
            } else {
                adViewHolder.advertiser.setVisibility(View.GONE);
            }

            Double rating = nativeAd.getStarRating();
            // A missing or zero rating hides the bar; for example, 4.5 is passed as 4.5f.
            if (rating != null && rating > 0) {
                adViewHolder.starRating.setRating(rating.floatValue());
                adViewHolder.starRating.setVisibility(View.VISIBLE);
            } else {
                adViewHolder.starRating.setVisibility(View.GONE);
            }

            if (nativeAd.getBody() != null && nativeAd.getBody().length() > 0) {
                adViewHolder.body.setText(nativeAd.getBody());
                adViewHolder.body.setVisibility(View.VISIBLE);
            } else {
                adViewHolder.body.setVisibility(View.GONE);
            }

            if (nativeAd.getIcon() != null && nativeAd.getIcon().getDrawable() != null) {
                adViewHolder.icon.setImageDrawable(nativeAd.getIcon().getDrawable());
                adViewHolder.icon.setVisibility(View.VISIBLE);
            } else {
                adViewHolder.icon.setVisibility(View.GONE);
            }

            if (nativeAd.getCallToAction() != null) {
                adViewHolder.cta.setText(nativeAd.getCallToAction());
                adViewHolder.cta.setVisibility(View.VISIBLE);
            } else {
                adViewHolder.cta.setVisibility(View.GONE);
            }

            // Register ad to the NativeAdView for proper accessibility/click handling
            adViewHolder.adView.setNativeAd(nativeAd);
        }
    }

    /**
     * Ads and placeholders use their identity hash, so the same instance keeps its id. Subjects
     * use the hashCode of the slug, or of the id when the slug is null, so a reloaded Subject with
     * the same slug keeps the same id. Out-of-range positions and elements of other types fall
     * back to the position itself.
     */
    @Override
    public long getItemId(int position) {
        // defensive: guard against null or out-of-range
        if (items == null || position < 0 || position >= items.size()) return position;

        Object item = items.get(position);
        if (item instanceof ExamItemsAdapter.AdPlaceholder) {
            return System.identityHashCode(item); // stable for that placeholder instance
        } else {
            if (item instanceof NativeAd) {
                return System.identityHashCode(item);
            } else if (item instanceof Subject) {
                Subject s = (Subject) item;
                // Use slug or id for stable id if available
                String key = s.getSubjectSlug() != null ? s.getSubjectSlug() : s.getId();
                // A subject with neither slug nor id gets its position as id, which changes when
                // rows move.
                if (key == null) return position;
                return key.hashCode();
            } else {
                return position;
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    /**
     * Replaces the whole list with subjects only, dropping any ads and placeholders; it sends no
     * change notification and destroys nothing itself.
     */
    public void setSubjectList(List<Subject> subjects) {
        items = new ArrayList<>(subjects != null ? subjects : new ArrayList<>());
    }

    /**
     * Returns a new list holding only the Subject elements, in order; changing it doesn't change
     * the adapter.
     */
    public List<Subject> getSubjectList() {
        List<Subject> subjectList = new ArrayList<>();
        if (items != null) {
            for (Object item : items) {
                if (item instanceof Subject) {
                    subjectList.add((Subject) item);
                }
            }
        }
        return subjectList;
    }

    /**
     * Snapshots both lists so DiffUtil compares copies that can't change under it. Example: old
     * [S1, ad, S2] and new [S1, S2] destroy the ad and dispatch one removal at position 1.
     */
    public void setItems(List<Object> newItems) {
        List<Object> oldItems = (items != null) ? new ArrayList<>(items) : new ArrayList<>();
        List<Object> materializedNew = (newItems != null) ? new ArrayList<>(newItems) : new ArrayList<>();

        // avoid destroy any NativeAd that is also part of materializedNew. Only destroy NativeAd items that are being removed from the adapter and NOT reused in materializedNew.
        for (Object old : oldItems) {
            if (old instanceof NativeAd) {
                // contains() uses equals, so an ad kept in the new list survives, while an ad
                // dropped from it is destroyed before the diff runs.
                if (!materializedNew.contains(old)) {
                    try { ((NativeAd) old).destroy(); } catch (Exception ignored) {}
                }
            }
        }

        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ItemsDiffCallback(oldItems, materializedNew));
        // items has to be swapped in before dispatchUpdatesTo, because the notify calls it makes
        // lead the RecyclerView to read the new list's size and elements.
        items = materializedNew;
        result.dispatchUpdatesTo(this);
    }

    // Internal diff callback that understands Subject vs NativeAd items
    static class ItemsDiffCallback extends DiffUtil.Callback {
        private final List<Object> oldList;
        private final List<Object> newList;

        /**
         * Null lists become empty so that size and get calls never hit null.
         */
        ItemsDiffCallback(List<Object> oldList, List<Object> newList) {
            this.oldList = oldList != null ? oldList : new ArrayList<>();
            this.newList = newList != null ? newList : new ArrayList<>();
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        /**
         * Ads and placeholders match only as the same instance. Subjects match by slug when both
         * have one, and otherwise by id; two null ids don't match. For example, two subjects with
         * slug "math" match even when their ids differ, and a subject whose slug is null is
         * compared by id.
         */
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            Object o = oldList.get(oldItemPosition);
            Object n = newList.get(newItemPosition);
            if (o == n) return true;
            if (o == null || n == null) return false;

            if (o instanceof Subject && n instanceof Subject) {
                Subject os = (Subject) o;
                Subject ns = (Subject) n;
                String oslug = os.getSubjectSlug();
                String nslug = ns.getSubjectSlug();
                if (oslug != null && nslug != null) return oslug.equals(nslug);
                // fallback to id
                String oid = os.getId();
                String nid = ns.getId();
                return oid != null && oid.equals(nid);
            } else if (o instanceof NativeAd && n instanceof NativeAd) {
                return o == n;
            } else if (o instanceof ExamItemsAdapter.AdPlaceholder && n instanceof ExamItemsAdapter.AdPlaceholder) {
                return o == n;
            }
            return false;
        }

        /**
         * DiffUtil asks this only for pairs accepted by areItemsTheSame. A subject row is redrawn
         * when its name, slug or grade slug changes, while two matched placeholders always count
         * as unchanged.
         */
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            Object o = oldList.get(oldItemPosition);
            Object n = newList.get(newItemPosition);
            if (o == n) return true;
            if (o instanceof Subject && n instanceof Subject) {
                Subject os = (Subject) o;
                Subject ns = (Subject) n;
                // compare names and other attrs
                return eq(os.getSubjectName(), ns.getSubjectName())
                        && eq(os.getSubjectSlug(), ns.getSubjectSlug())
                        && eq(os.getGradeSlug(), ns.getGradeSlug());
            } else if (o instanceof NativeAd && n instanceof NativeAd) {
                return o == n; // NativeAd doesn't expose many mutate fields
            } else if (o instanceof ExamItemsAdapter.AdPlaceholder && n instanceof ExamItemsAdapter.AdPlaceholder) {
                return true;
            }
            return false;
        }

        /**
         * Null-safe equality: two nulls are equal, and null never equals a non-null value.
         */
        private static boolean eq(Object a, Object b) {
            return (a == b) || (a != null && a.equals(b));
        }
    }

    /**
     * Prefers the holder's current adapter position over the bind position, then checks again that
     * the slot still holds a placeholder, since the list may have changed. An ad ready now is put
     * in place and any listener queued earlier for this placeholder is dropped; otherwise one
     * listener is registered per placeholder and a load is requested.
     */
    private void tryLoadAdForPlaceholder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(mContext instanceof Activity)) return;
        Activity activity = (Activity) mContext;

        final int adapterPosAtBind = holder.getAdapterPosition();
        final int positionAtBind = (adapterPosAtBind != RecyclerView.NO_POSITION) ? adapterPosAtBind : position;

        if (positionAtBind < 0 || positionAtBind >= items.size()) return;

        Object maybePlaceholder = items.get(positionAtBind);
        if (!(maybePlaceholder instanceof ExamItemsAdapter.AdPlaceholder)) return; // no longer a placeholder

        final int placeholderKey = System.identityHashCode(maybePlaceholder);

        // Lets onViewRecycled look up this placeholder's listener by its key.
        holder.itemView.setTag(placeholderKey);

        NativeAd ad = NativeAdManager.getInstance().getNativeAd1(activity);
        if (ad != null) {
            // The list slot changes now, but the notifications are posted to run after the current
            // bind pass. Removing and then inserting at the same position makes the row be
            // recreated with the ad view type.
            items.set(positionAtBind, ad);
            final int insertPosClosure = positionAtBind;
            holder.itemView.post(() -> {
                int posNow = holder.getAdapterPosition();
                if (posNow == RecyclerView.NO_POSITION) posNow = insertPosClosure;
                if (posNow < 0 || posNow >= items.size()) return;
                notifyItemRemoved(posNow);
                notifyItemInserted(posNow);
            });

            AdAvailabilityListener existing = placeholderListeners.get(placeholderKey);
            if (existing != null) {
                NativeAdManager.getInstance().removeQueue1Listener(existing);
                placeholderListeners.remove(placeholderKey);
            }
            return;
        }

        // Rebinding the same placeholder, for example after scrolling back, keeps the listener
        // already queued.
        if (placeholderListeners.get(placeholderKey) != null) {
            return;
        }

        AdAvailabilityListener listener = new AdAvailabilityListener() {
            @Override
            public void onAdAvailable() {
                // Every early exit unregisters the listener because this placeholder can no longer
                // take an ad: there is no activity, the row is gone, or its slot now holds
                // something else.
                if (!(mContext instanceof Activity)) {
                    NativeAdManager.getInstance().removeQueue1Listener(this);
                    placeholderListeners.remove(placeholderKey);
                    return;
                }
                Activity activity = (Activity) mContext;

                int curPos = holder.getAdapterPosition();
                if (curPos == RecyclerView.NO_POSITION || curPos >= items.size()) {
                    NativeAdManager.getInstance().removeQueue1Listener(this);
                    placeholderListeners.remove(placeholderKey);
                    return;
                }

                Object check = items.get(curPos);
                // Compared by identity with the captured placeholder, so a different placeholder
                // that now sits at the same position is not filled.
                if (check != maybePlaceholder) {
                    NativeAdManager.getInstance().removeQueue1Listener(this);
                    placeholderListeners.remove(placeholderKey);
                    return;
                }

                NativeAd nativeAd = NativeAdManager.getInstance().getNativeAd1(activity);
                // When no ad can be taken yet, the listener stays registered and runs again on the
                // next notification.
                if (nativeAd == null) {
                    return;
                }

                items.set(curPos, nativeAd);
                int deliverPos = curPos;
                holder.itemView.post(() -> {
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) pos = deliverPos;
                    if (pos < 0 || pos >= items.size()) return;
                    notifyItemRemoved(pos);
                    notifyItemInserted(pos);
                });

                NativeAdManager.getInstance().removeQueue1Listener(this);
                placeholderListeners.remove(placeholderKey);
            }
        };

        // The map entry and the manager registration are added together here, and each removal
        // path above drops both.
        placeholderListeners.put(placeholderKey, listener);
        NativeAdManager.getInstance().addQueue1Listener(listener);
        NativeAdManager.getInstance().loadNativeAds1(activity);
    }

    /**
     * Unregisters the listener of a placeholder row as it is recycled, so it can't swap an ad into
     * a row no longer on screen; binding the row again queues a new listener.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof PlaceholderViewHolder) {
            Object tag = holder.itemView.getTag();
            if (tag instanceof Integer) {
                int key = (Integer) tag;
                AdAvailabilityListener l = placeholderListeners.get(key);
                if (l != null) {
                    NativeAdManager.getInstance().removeQueue1Listener(l);
                    placeholderListeners.remove(key);
                }
                holder.itemView.setTag(null);
            }
        }
    }

    /**
     * Does the same listener cleanup as release() but leaves ads and the list untouched.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        for (int i = 0; i < placeholderListeners.size(); i++) {
            NativeAdManager.AdAvailabilityListener l = placeholderListeners.valueAt(i);
            if (l != null) NativeAdManager.getInstance().removeQueue1Listener(l);
        }
        placeholderListeners.clear();
    }

    /**
     * Holds the subject title and the row layout that receives clicks.
     */
    static class SubjectViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        RelativeLayout listItem;

        SubjectViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textView1);
            listItem = itemView.findViewById(R.id.listItemLayout);
        }
    }

    /**
     * itemView is cast to NativeAdView, so the ad layout's root has to be one. Each asset view is
     * registered with the NativeAdView so the ads SDK ties clicks and impressions to it;
     * attribution is looked up but not registered.
     */
    static class AdViewHolder extends RecyclerView.ViewHolder {
        NativeAdView adView;
        TextView headline;
        TextView advertiser;
        RatingBar starRating;
        TextView body;
        TextView cta; // call to action
        ImageView icon;
        TextView attribution; // optional attribution label inside ad_view

        AdViewHolder(@NonNull View itemView) {
            super(itemView);
            adView = (NativeAdView) itemView;
            headline = itemView.findViewById(R.id.ad_headline);
            advertiser = itemView.findViewById(R.id.ad_advertiser);
            starRating = itemView.findViewById(R.id.ad_star_rating);
            body = itemView.findViewById(R.id.ad_body);
            cta = itemView.findViewById(R.id.ad_call_to_action);
            icon = itemView.findViewById(R.id.ad_icon);
            attribution = itemView.findViewById(R.id.ad_attribution);

            adView.setHeadlineView(headline);
            adView.setAdvertiserView(advertiser);
            adView.setStarRatingView(starRating);
            adView.setBodyView(body);
            adView.setCallToActionView(cta);
            adView.setIconView(icon);
        }
    }

    /**
     * Carries no views; it only marks a row as waiting for an ad.
     */
    static class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        PlaceholderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
