/*
 * Feeds a RecyclerView from one mixed list of ExamYear dividers, ExamPaper rows, native ad objects
 * and AdPlaceholder markers, choosing a view type and layout from each element's class. setItems
 * replaces the list through a DiffUtil pass whose matching rules mirror the keys getItemId builds.
 * A paper's slug (or its subject|year|name key) plus its occurrence index decides both its stable
 * id and whether two lists hold the same paper. When a placeholder is bound,
 * tryLoadAdForPlaceholder swaps it in place for a ready ad from the NativeAdManager singleton, or
 * registers a listener kept in placeholderListeners until an ad arrives, the row is recycled, or
 * release or detachment clears it. refreshDownloadStatuses rebinds only the paper rows' download
 * icons through a payload.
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
import com.ralbenia.unebpastpapers.models.Document;
import com.ralbenia.unebpastpapers.models.ExamPaper;
import com.ralbenia.unebpastpapers.models.ExamYear;
import com.ralbenia.unebpastpapers.utilities.MySharedPreferences;
import com.ralbenia.unebpastpapers.utilities.NativeAdManager;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class ExamItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; an
     * element of none of the four known classes is given the paper code and layout.
     */
    private static final int VIEW_TYPE_YEAR = 0;
    private static final int VIEW_TYPE_PAPER = 1;
    private static final int VIEW_TYPE_AD = 2;
    private static final int VIEW_TYPE_AD_PLACEHOLDER = 3;
    /**
     * Sent by refreshDownloadStatuses; the three-argument onBindViewHolder treats any non-empty
     * payload on a paper row as a request to redraw only the cloud icon.
     */
    private static final String PAYLOAD_DOWNLOAD_STATUS = "PAYLOAD_DOWNLOAD_STATUS";

    /**
     * Used for download lookups, for opening a paper when it is a MainActivity, and for ad
     * loading, which runs only when it is an Activity.
     */
    private final Context context;
    /**
     * A copy made in the constructor and in setItems, so tryLoadAdForPlaceholder can replace slots
     * in it without touching the caller's list.
     */
    private List<Object> items;
    // Listeners per placeholder, keyed by the placeholder's identity hash code
    private final SparseArray<NativeAdManager.AdAvailabilityListener> placeholderListeners = new SparseArray<>();
    
    // Generator to assign stable numeric ids for items based on lightweight string keys, so that
    // equal logical items (e.g. same ExamYear string) receive the same id within this adapter.
    private final AtomicLong idGen = new AtomicLong(1L);
    /**
     * Maps each key built in getItemId to the id first handed out for it; entries are never
     * removed, so a key seen again later gets the same id.
     */
    private final Map<String, Long> idMap = new HashMap<>();

    public ExamItemsAdapter(Context ctx, List<Object> listItems) {
        this.context = ctx;
        // A null list becomes empty, and the copy keeps later edits by the caller out of the
        // adapter.
        this.items = listItems != null ? new ArrayList<>(listItems) : new ArrayList<>();
        // Stable ids have to be declared before observers attach; getItemId supplies them.
        setHasStableIds(true);
    }

    /**
     * Destroys every native ad still in the list and unregisters every pending placeholder
     * listener; the list keeps its elements, so destroyed ads stay in it.
     */
    public void release() {
        // Destroy any ads we hold
        if (this.items != null) {
            for (Object it : this.items) {
                if (it instanceof NativeAd) {
                    // Exceptions from destroy are swallowed so one failing ad does not stop the
                    // loop from reaching the rest.
                    try { ((NativeAd) it).destroy(); } catch (Exception e) {}
                }
            }
        }
        // Clear any placeholder listeners
        for (int i = 0; i < placeholderListeners.size(); i++) {
            NativeAdManager.AdAvailabilityListener l = placeholderListeners.valueAt(i);
            if (l != null) NativeAdManager.getInstance().removeQueue2Listener(l);
        }
        // Clearing only after the loop keeps the valueAt indexes valid while iterating.
        placeholderListeners.clear();
    }

    public void setItems(List<Object> newItems) {
        // Copies of old/new lists for DiffUtil
        List<Object> old = this.items != null ? new ArrayList<>(this.items) : new ArrayList<>();
        List<Object> nextItems = newItems != null ? new ArrayList<>(newItems) : new ArrayList<>();

        // Destroy NativeAd objects that were removed in the new list to avoid leaking
        if (old != null) {
            for (Object it : old) {
                // contains uses equals, so an ad kept in the new list stays alive and one dropped
                // from it is destroyed.
                if (it instanceof NativeAd && nextItems.contains(it) == false) {
                    try { ((NativeAd) it).destroy(); } catch (Exception e) {}
                }
            }
        }

        // The diff is computed from the snapshots first; this.items must hold the new list before
        // dispatchUpdatesTo, because the notify calls can lead to binds that read it.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ItemsDiffCallback(old, nextItems));
        this.items = nextItems;
        result.dispatchUpdatesTo(this);
    }

    @Override
    public int getItemViewType(int position) {
        Object it = items.get(position);
        if (it instanceof ExamYear) return VIEW_TYPE_YEAR;
        if (it instanceof ExamPaper) return VIEW_TYPE_PAPER;
        if (it instanceof NativeAd) return VIEW_TYPE_AD;
        if (it instanceof AdPlaceholder) return VIEW_TYPE_AD_PLACEHOLDER;
        // An unknown element gets the paper layout, but onBindViewHolder binds nothing into it
        // because the element is not an ExamPaper.
        return VIEW_TYPE_PAPER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_YEAR) {
            View v = inflater.inflate(R.layout.recyclerview_exam_year_divider, parent, false);
            return new YearVH(v);
        } else if (viewType == VIEW_TYPE_AD) {
            View v = inflater.inflate(R.layout.native_ad_small_item, parent, false);
            return new AdVH(v);
        } else if (viewType == VIEW_TYPE_AD_PLACEHOLDER) {
            View v = inflater.inflate(R.layout.native_ad_placeholder, parent, false);
            return new PlaceholderVH(v);
        } else {
            View v = inflater.inflate(R.layout.recyclerview_exam_paper_item, parent, false);
            return new PaperVH(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object obj = this.items.get(position);

        // Each branch checks both the holder class and the element class, so a holder whose slot
        // no longer matches its type is left unbound.
        if (holder instanceof YearVH && obj instanceof ExamYear) {
            // Year and paper rows are marked not recyclable, while bindAd marks ad rows
            // recyclable.
            holder.setIsRecyclable(false);
        } else if (holder instanceof PaperVH && obj instanceof ExamPaper) {
            ExamPaper item = (ExamPaper) obj;

            PaperVH paperVH = (PaperVH) holder;

            paperVH.setIsRecyclable(false);

            paperVH.title.setText(item.getExamPaperName());
            // The lambda captures this row's ExamPaper, so a click opens the paper bound here; it
            // does nothing when the context is not a MainActivity.
            paperVH.root.setOnClickListener(v -> {
                if (context instanceof MainActivity) ((MainActivity) context).viewExam(item);
            });

            // Set download/offline status icon
            bindPaperDownloadedIcon(paperVH, item);

            // The answers icon shows only for a non-null, non-empty answers list.
            if (item.getAnswers() != null && !item.getAnswers().isEmpty())
                paperVH.answersIcon.setVisibility(View.VISIBLE);
            else
                paperVH.answersIcon.setVisibility(View.GONE);
        } else if (holder instanceof PlaceholderVH && obj instanceof AdPlaceholder) {
            // Attempt to load Queue-2 ad and replace placeholder with real native ad
            tryLoadAdForPlaceholder(holder, position);
        } else if (holder instanceof AdVH && obj instanceof NativeAd) {
            bindAd((AdVH) holder, (NativeAd) obj);
        }
    }

    // Return stable ids when possible; fallback to a position-based id.
    @Override
    public long getItemId(int position) {
        // An out-of-range position gives a null element, which falls through to the position-based
        // key.
        Object it = (items != null && position >= 0 && position < items.size()) ? items.get(position) : null;

        // Placeholders: distinct per placeholder instance (use identity)
        if (it instanceof AdPlaceholder) {
            // The prefix letters keep the key spaces apart, so a year and a paper with the same
            // text still get different ids.
            String key = "P|" + System.identityHashCode(it);
            return getOrCreateId(key);
        }

        // Native ads are unique instances; use identity
        if (it instanceof NativeAd) {
            String key = "N|" + System.identityHashCode(it);
            return getOrCreateId(key);
        }

        // Year items - use year string if available
        if (it instanceof ExamYear) {
            ExamYear y = (ExamYear) it;
            String yearKey = y.getYear();
            // Every divider with an equal year string, and every divider with a null year, shares
            // one key and so one id.
            String key = "Y|" + (yearKey != null ? yearKey : "null");
            return getOrCreateId(key);
        }

        // Exam papers - build a key from stable fields and content index so repeated slugs map to distinct ids
        if (it instanceof ExamPaper) {
            ExamPaper p = (ExamPaper) it;
            String slug = p.getExamPaperSlug();
            // A paper without a slug is keyed by subject slug, year and name joined with bars,
            // missing parts as empty text; ItemsDiffCallback builds the same key.
            if (slug == null || slug.length() == 0) {
                slug = (p.getSubjectSlug() != null ? p.getSubjectSlug() : "")
                        + "|" + (p.getExamYear() != null ? p.getExamYear() : "")
                        + "|" + (p.getExamPaperName() != null ? p.getExamPaperName() : "");
            }
            // count the ExamPapers up to this position with the same slug to form a content index
            int occurrence = 0;
            // Counts papers with the same key from the start through this position, itself
            // included, so the first one gets 1. Example: papers A, B, A at positions 0, 2 and 5
            // give keys E|A|1, E|B|1 and E|A|2. The scan grows with the position on every call.
            for (int i = 0; i <= position && i < items.size(); i++) {
                Object o = items.get(i);
                if (o instanceof ExamPaper) {
                    ExamPaper q = (ExamPaper) o;
                    String qs = q.getExamPaperSlug();
                    if (qs == null || qs.length() == 0) {
                        qs = (q.getSubjectSlug() != null ? q.getSubjectSlug() : "")
                                + "|" + (q.getExamYear() != null ? q.getExamYear() : "")
                                + "|" + (q.getExamPaperName() != null ? q.getExamPaperName() : "");
                    }
                    if (slug.equals(qs)) occurrence++;
                }
            }
            // Inserting an equal-key paper earlier in the list shifts the later duplicates'
            // occurrence numbers, so each takes the id its predecessor had.
            String key = "E|" + slug + "|" + occurrence;
            return getOrCreateId(key);
        }

        // Fallback: use position-based key mapped to an id (keeps ids stable while positions stay same)
        String key = "U|" + position;
        return getOrCreateId(key);
    }

    /**
     * Returns the id already stored for the key or assigns the next counter value, starting at 1,
     * so two different keys never share an id.
     */
    private long getOrCreateId(String key) {
        Long existing = idMap.get(key);
        if (existing != null) return existing;
        long id = idGen.getAndIncrement();
        idMap.put(key, id);
        return id;
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    /**
     * Holds the divider view only; no per-item data is bound to it.
     */
    static class YearVH extends RecyclerView.ViewHolder {
        YearVH(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Caches the paper row's title, download icon, answers icon and clickable root, looked up once
     * when the holder is created.
     */
    static class PaperVH extends RecyclerView.ViewHolder {
        TextView title;
        ImageView cloudIcon;
        ImageView answersIcon;
        RelativeLayout root;

        PaperVH(@NonNull View itemView) {

            super(itemView);

            title = itemView.findViewById(R.id.textView1);
            cloudIcon = itemView.findViewById(R.id.imageView1);
            answersIcon = itemView.findViewById(R.id.imageView2);
            root = itemView.findViewById(R.id.listItemLayout);
        }
    }

    /**
     * The cast requires the inflated layout's root to be a NativeAdView; each asset view is
     * registered with it once here, and bindAd only fills them.
     */
    static class AdVH extends RecyclerView.ViewHolder {
        NativeAdView adView;
        TextView headline;
        TextView advertiser;
        RatingBar starRating;
        TextView body;
        TextView cta;
        ImageView icon;
        TextView attribution;

        AdVH(@NonNull View v) {
            super(v);
            adView = (NativeAdView) v;
            headline = v.findViewById(R.id.ad_headline);
            advertiser = v.findViewById(R.id.ad_advertiser);
            starRating = v.findViewById(R.id.ad_star_rating);
            body = v.findViewById(R.id.ad_body);
            cta = v.findViewById(R.id.ad_call_to_action);
            icon = v.findViewById(R.id.ad_icon);
            attribution = v.findViewById(R.id.ad_attribution);
            adView.setHeadlineView(headline);
            adView.setAdvertiserView(advertiser);
            adView.setStarRatingView(starRating);
            adView.setBodyView(body);
            adView.setCallToActionView(cta);
            adView.setIconView(icon);
        }
    }

    /**
     * Fills each asset view from the ad and hides views whose asset is missing, so a reused holder
     * shows nothing from a previous ad; setNativeAd runs last, after the views hold their content.
     */
    private void bindAd(AdVH holder, NativeAd nativeAd) {
        // Ad cards should be recyclable
        holder.setIsRecyclable(true);
        holder.headline.setText(nativeAd.getHeadline());
        if (nativeAd.getAdvertiser() != null) {
            holder.advertiser.setText(nativeAd.getAdvertiser());
            holder.advertiser.setVisibility(View.VISIBLE);
        } else holder.advertiser.setVisibility(View.GONE);

        // A rating of zero or less is treated as absent and the bar is hidden.
        if (nativeAd.getStarRating() != null && nativeAd.getStarRating() > 0.0) {
            holder.starRating.setRating(nativeAd.getStarRating().floatValue());
            holder.starRating.setVisibility(View.VISIBLE);
        } else holder.starRating.setVisibility(View.GONE);

        if (nativeAd.getBody() != null && nativeAd.getBody().length() > 0) {
            holder.body.setText(nativeAd.getBody());
            holder.body.setVisibility(View.VISIBLE);
        } else holder.body.setVisibility(View.GONE);

        if (nativeAd.getIcon() != null && nativeAd.getIcon().getDrawable() != null) {
            holder.icon.setImageDrawable(nativeAd.getIcon().getDrawable());
            holder.icon.setVisibility(View.VISIBLE);
        } else holder.icon.setVisibility(View.GONE);

        if (nativeAd.getCallToAction() != null) {
            holder.cta.setText(nativeAd.getCallToAction());
            holder.cta.setVisibility(View.VISIBLE);
        } else holder.cta.setVisibility(View.GONE);

        holder.adView.setNativeAd(nativeAd);
    }

    // Placeholder view holder
    static class PlaceholderVH extends RecyclerView.ViewHolder {
        PlaceholderVH(@NonNull View v) { super(v); }
    }

    // marker class for placeholder
    public static class AdPlaceholder { }

    /**
     * Replaces the placeholder at the holder's slot with a ready ad if the manager has one,
     * otherwise registers a single listener for that placeholder and starts loading ads.
     */
    private void tryLoadAdForPlaceholder(RecyclerView.ViewHolder holder, int position) {
        // Load only when the adapter's context is an Activity
        if (!(context instanceof Activity)) return;
        Activity activity = (Activity) context;

        // The live adapter position is preferred; the bind position is used when the holder has
        // none yet.
        int pos = holder.getAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) pos = position;
        if (pos < 0 || pos >= items.size()) return;

        final Object placeholderRef = items.get(pos);
        if (!(placeholderRef instanceof AdPlaceholder)) return;

        // The identity hash links placeholder, view tag and listener map entry, so onViewRecycled
        // can find this listener from the view alone.
        final int placeholderKey = System.identityHashCode(placeholderRef);
        // tag the view so we can clean up listeners when recycled
        holder.itemView.setTag(placeholderKey);

        // listener already registered for this placeholder, if any
        NativeAdManager.AdAvailabilityListener existing = placeholderListeners.get(placeholderKey);

        // If an ad is immediately available, just replace and notify without preloading again
        NativeAd ad = NativeAdManager.getInstance().getNativeAd2(activity);
        if (ad != null) {
            // The slot is replaced in place with no diff; the notification is posted so it runs
            // after the current bind pass rather than inside it.
            items.set(pos, ad);
            final int notifyPos = pos;
            holder.itemView.post(() -> {
                int finalPos = notifyPos;
                // The position is read again when the post runs, in case rows moved meanwhile; the
                // recorded position is used if the holder has lost its own.
                int currentPos = holder.getAdapterPosition();
                if (currentPos != RecyclerView.NO_POSITION) finalPos = currentPos;
                if (finalPos >= 0 && finalPos < items.size()) {
                    // Announcing a removal and an insertion at the same index makes the slot come
                    // back as a new item of the ad view type.
                    notifyItemRemoved(finalPos);
                    notifyItemInserted(finalPos);
                }
            });
            // remove any listener if present
            if (existing != null) {
                NativeAdManager.getInstance().removeQueue2Listener(existing);
                placeholderListeners.remove(placeholderKey);
            }
            return;
        }

        // If no ad is available, add only one listener per placeholder
        if (existing != null) return;

        // The callback checks in turn that the context is still an Activity, the holder still has
        // a position, and that position still holds this same placeholder; failing any check
        // unregisters the listener and drops it from the map.
        NativeAdManager.AdAvailabilityListener adListener = new NativeAdManager.AdAvailabilityListener() {
            @Override
            public void onAdAvailable() {
                if (!(context instanceof Activity)) {
                    NativeAdManager.getInstance().removeQueue2Listener(this);
                    placeholderListeners.remove(placeholderKey);
                    return;
                }
                Activity act = (Activity) context;
                int p = holder.getAdapterPosition();
                if (p == RecyclerView.NO_POSITION || p >= items.size()) {
                    NativeAdManager.getInstance().removeQueue2Listener(this);
                    placeholderListeners.remove(placeholderKey);
                    return;
                }

                // ensure the item at that position is still the same placeholder
                Object currentAt = items.get(p);
                if (currentAt != placeholderRef) {
                    // slot replaced already; stop listening for this placeholder
                    NativeAdManager.getInstance().removeQueue2Listener(this);
                    placeholderListeners.remove(placeholderKey);
                    return;
                }

                NativeAd newAd = NativeAdManager.getInstance().getNativeAd2(act);
                // When no ad comes back, the listener stays registered and waits for the next
                // availability callback.
                if (newAd != null) {
                    // replace item and notify on UI thread
                    items.set(p, newAd);
                    holder.itemView.post(() -> {
                        int finalP = p;
                        int current = holder.getAdapterPosition();
                        if (current != RecyclerView.NO_POSITION) finalP = current;
                        if (finalP >= 0 && finalP < items.size()) {
                            notifyItemRemoved(finalP);
                            notifyItemInserted(finalP);
                        }
                    });
                    // Unregistering here means this listener fills its placeholder with at most
                    // one ad.
                    NativeAdManager.getInstance().removeQueue2Listener(this);
                    placeholderListeners.remove(placeholderKey);
                }
            }
        };

        // register the listener and start loading ads
        placeholderListeners.put(placeholderKey, adListener);
        NativeAdManager.getInstance().addQueue2Listener(adListener);
        // The ad is not taken here; onAdAvailable collects it when the manager reports one.
        NativeAdManager.getInstance().loadNativeAds2(activity);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Only placeholder holders carry the listener tag; clearing it makes a later bind tag the
        // view afresh.
        if (holder instanceof PlaceholderVH) {
            Object tag = holder.itemView.getTag();
            if (tag instanceof Integer) {
                int key = (Integer) tag;
                NativeAdManager.AdAvailabilityListener listener = placeholderListeners.get(key);
                if (listener != null) {
                    NativeAdManager.getInstance().removeQueue2Listener(listener);
                    placeholderListeners.remove(key);
                }
                holder.itemView.setTag(null);
            }
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // Same cleanup as release: ads in the list are destroyed but stay in it, and all pending
        // listeners are unregistered.
        super.onDetachedFromRecyclerView(recyclerView);
        // Destroy any in-memory native ad objects when the adapter is detached from the RecyclerView.
        if (this.items != null) {
            for (Object it : this.items) {
                if (it instanceof NativeAd) {
                    try { ((NativeAd) it).destroy(); } catch (Exception e) { /* ignore */ }
                }
            }
        }
        // Clear placeholder listeners
        for (int i = 0; i < placeholderListeners.size(); i++) {
            NativeAdManager.AdAvailabilityListener listener = placeholderListeners.valueAt(i);
            if (listener != null) NativeAdManager.getInstance().removeQueue2Listener(listener);
        }
        placeholderListeners.clear();
    }

    /**
     * Refresh only the exam paper item download/offline icon when storage state changes.
     * This avoids a full invalidation of the recycler list.
     */
    public void refreshDownloadStatuses() {
        // Year and ad rows get no notification; an empty or null list returns with nothing to do.
        if (items == null || items.isEmpty()) return;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof ExamPaper) {
                notifyItemChanged(i, PAYLOAD_DOWNLOAD_STATUS);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        boolean handled = false;
        // Any non-empty payload list on a paper row is handled by redrawing the icon alone,
        // whatever the payload values; everything else goes to super, which runs the two-argument
        // full bind.
        if (payloads != null && !payloads.isEmpty() && holder instanceof PaperVH) {
            Object obj = (items != null && position >= 0 && position < items.size()) ? items.get(position) : null;
            if (obj instanceof ExamPaper) {
                bindPaperDownloadedIcon((PaperVH) holder, (ExamPaper) obj);
                handled = true;
            }
        }
        if (!handled) {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    // Determine if this exam paper's materials are downloaded on device and toggle the cloud icon
    private void bindPaperDownloadedIcon(@NonNull PaperVH holder, @NonNull ExamPaper paper) {
        // Counts the documents reported as downloaded. Example: 3 of 3 downloaded gives the done
        // icon, 1 of 3 gives the plain cloud icon, and 0 of 3, an empty list or a null list gives
        // the queue icon.
        List<Document> docs = paper.getExamMaterialsAndAnswers();
        int downloaded = 0;
        if (docs != null) {
            for (Document d : docs) {
                if (MySharedPreferences.isFileDownloaded(context, d)) downloaded++;
            }
        }
        // When docs is null, empty, or has nothing downloaded, the icon shows nothing downloaded,
        // so a row whose files were deleted does not keep its earlier icon.
        if (docs != null && downloaded > 0) {
            // Show offline-ready icon if all materials are downloaded; otherwise the regular cloud icon
            if (downloaded == docs.size()) {
                holder.cloudIcon.setImageResource(R.drawable.ic_cloud_done_black_24dp);
            } else {
                // Partially downloaded - use regular cloud icon here
                holder.cloudIcon.setImageResource(R.drawable.ic_cloud_black_24dp);
            }
        } else {
            holder.cloudIcon.setImageResource(R.drawable.ic_cloud_queue_black_24dp);
        }
    }

    // DiffUtil callback: compares identity and meaningful fields
    static class ItemsDiffCallback extends DiffUtil.Callback {
        private final List<Object> oldList;
        private final List<Object> newList;

        ItemsDiffCallback(List<Object> o, List<Object> n) {
            // Null lists are treated as empty.
            oldList = o == null ? new ArrayList<>() : o;
            newList = n == null ? new ArrayList<>() : n;
        }

        @Override
        public int getOldListSize() { return oldList.size(); }

        @Override
        public int getNewListSize() { return newList.size(); }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            Object o = oldList.get(oldItemPosition);
            Object n = newList.get(newItemPosition);
            // The same instance always matches; otherwise only elements of the same class can
            // match, by the rules below.
            if (o == n) return true;
            if (o == null || n == null) return false;
            if (o instanceof ExamYear && n instanceof ExamYear) {
                String ys = ((ExamYear) o).getYear();
                String ns = ((ExamYear) n).getYear();
                // Years match on equal year strings, two null years included.
                return ys != null ? ys.equals(ns) : ns == null;
            }
            if (o instanceof ExamPaper && n instanceof ExamPaper) {
                ExamPaper op = (ExamPaper) o;
                ExamPaper np = (ExamPaper) n;
                // Compare the slug, or a subject|year|name key when the slug is missing; then compare
                // occurrence indexes so multiple papers with the same key are treated as different items.
                String oldSlug = op.getExamPaperSlug();
                if (oldSlug == null || oldSlug.length() == 0) oldSlug = (op.getSubjectSlug() != null ? op.getSubjectSlug() : "") + "|" + (op.getExamYear() != null ? op.getExamYear() : "") + "|" + (op.getExamPaperName() != null ? op.getExamPaperName() : "");
                String newSlug = np.getExamPaperSlug();
                if (newSlug == null || newSlug.length() == 0) newSlug = (np.getSubjectSlug() != null ? np.getSubjectSlug() : "") + "|" + (np.getExamYear() != null ? np.getExamYear() : "") + "|" + (np.getExamPaperName() != null ? np.getExamPaperName() : "");
                // Keys are built as in getItemId; different keys mean different papers.
                if (!oldSlug.equals(newSlug)) return false;
                // compute occurrence index for old and new to distinguish duplicates
                int oldIdxCount = 0;
                // Occurrence indexes are counted from each list's start through the position, as
                // in getItemId. Example: old list A, A and new list B, A, A: the old A at 0 (index
                // 1) matches the new A at 1 (index 1), not the one at 2 (index 2).
                for (int i = 0; i <= oldItemPosition && i < oldList.size(); i++) {
                    Object x = oldList.get(i);
                    if (x instanceof ExamPaper) {
                        ExamPaper ep = (ExamPaper) x;
                        String s = ep.getExamPaperSlug();
                        if (s == null || s.length() == 0) s = (ep.getSubjectSlug() != null ? ep.getSubjectSlug() : "") + "|" + (ep.getExamYear() != null ? ep.getExamYear() : "") + "|" + (ep.getExamPaperName() != null ? ep.getExamPaperName() : "");
                        if (oldSlug.equals(s)) oldIdxCount++;
                    }
                }
                int newIdxCount = 0;
                for (int i = 0; i <= newItemPosition && i < newList.size(); i++) {
                    Object x = newList.get(i);
                    if (x instanceof ExamPaper) {
                        ExamPaper ep = (ExamPaper) x;
                        String s = ep.getExamPaperSlug();
                        if (s == null || s.length() == 0) s = (ep.getSubjectSlug() != null ? ep.getSubjectSlug() : "") + "|" + (ep.getExamYear() != null ? ep.getExamYear() : "") + "|" + (ep.getExamPaperName() != null ? ep.getExamPaperName() : "");
                        if (newSlug.equals(s)) newIdxCount++;
                    }
                }
                return oldIdxCount == newIdxCount;
            }
            // Ads and placeholders match only as the same instance.
            if (o instanceof NativeAd && n instanceof NativeAd) return o == n;
            if (o instanceof AdPlaceholder && n instanceof AdPlaceholder) return o == n;
            return false;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            Object o = oldList.get(oldItemPosition);
            Object n = newList.get(newItemPosition);
            if (o == n) return true;
            if (o instanceof ExamYear && n instanceof ExamYear) {
                String os = ((ExamYear) o).getYear();
                String ns = ((ExamYear) n).getYear();
                return eq(os, ns);
            }
            if (o instanceof ExamPaper && n instanceof ExamPaper) {
                ExamPaper op = (ExamPaper) o;
                ExamPaper np = (ExamPaper) n;
                // Consider contents changed if name, year or subject changed
                return eq(op.getExamPaperName(), np.getExamPaperName()) && eq(op.getExamYear(), np.getExamYear()) && eq(op.getSubjectSlug(), np.getSubjectSlug());
            }
            if (o instanceof NativeAd && n instanceof NativeAd) return o == n;
            // DiffUtil asks this only after areItemsTheSame, which for placeholders already
            // requires the same instance.
            if (o instanceof AdPlaceholder && n instanceof AdPlaceholder) return true;
            return false;
        }

        /**
         * Null-tolerant equality: two nulls are equal, a null and a non-null are not.
         */
        private static boolean eq(Object o, Object n) {
            return o == n || (o != null && o.equals(n));
        }
    }
}
