/*
 * Lists order items in a RecyclerView and picks each row's layout from the order status. Statuses
 * 1 and 2 inflate item_history, which has customer details and action buttons; every other status
 * inflates item_history_delivery, which shows the delivery time. Each row embeds its menu lines,
 * either in a vertical list or in a horizontal RecyclerView, depending on which one the inflated
 * layout contains. Row actions, pull-to-refresh and paging are passed to an OnItemListener through
 * a main-thread Handler. Paging runs through a LoadMoreWrapper that is created when the adapter is
 * attached.
 */
package com.norvivo.taho.shipper.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.github.nukc.LoadMoreWrapper.LoadMoreAdapter;
import com.github.nukc.LoadMoreWrapper.LoadMoreWrapper;
import com.norvivo.taho.shipper.R;
import com.norvivo.taho.shipper.model.MenuItem;
import com.norvivo.taho.shipper.model.OrderItem;
import com.norvivo.taho.shipper.view.ListViewAutoHeight;
import com.norvivo.taho.shipper.view.RecyclerViewEmptySupport;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    /**
     * Found in onCreateViewHolder from the RecyclerView's parent; it stays null until a holder is
     * created, or if that parent has no swipeRefreshLayout child, and setRefreshing does nothing
     * while it is null.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Null until onAttachedToRecyclerView runs, so setLoadMoreEnable called earlier only stores
     * the flag.
     */
    private LoadMoreWrapper mWrapper;
    private LayoutInflater inflater;
    private OnItemListener onItemListener;
    private List<OrderItem> items;
    /**
     * Checked each time the wrapper asks for more, and pushed back to the wrapper after
     * onItemLoadMore returns.
     */
    private boolean isMore;
    /**
     * Posting to the main looper delays listener calls until the current touch or scroll dispatch
     * has finished, rather than running them inside it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public interface OnItemListener {
        void onItemDetail(int position, OrderItem item, MenuItem detail);

        void onItemAccept(int position, OrderItem item);

        void onItemClick(int position, OrderItem item);

        void onItemCall(int position, OrderItem item);

        void onItemRefresh();

        void onItemReject(int position, OrderItem item);

        void onItemLoadMore();

        void onItemWarehouse(int position, OrderItem item);

        void onItemLocation(int position, OrderItem item);

    }

    public HistoryAdapter(Context ctx, List<OrderItem> items, boolean isMore) {
        this.items = items;
        this.isMore = isMore;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The loading listener reads isMore, so turning paging off still takes effect if it happens
     * before the wrapper exists.
     */
    public void setLoadMoreEnable(boolean isMore) {
        this.isMore = isMore;
        if (mWrapper != null)
            mWrapper.setLoadMoreEnabled(isMore);
    }

    public void setRefreshing(boolean isRefresh) {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(isRefresh);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // A new wrapper is built on each attach, and it replaces the one held in mWrapper.
        mWrapper = LoadMoreWrapper.with(this);
        mWrapper.setListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final LoadMoreAdapter.Enabled enabled) {
                // Returning early leaves the wrapper's enabled state as it was, so it may ask
                // again on a later scroll.
                if (!isMore || onItemListener == null)
                    return;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onItemListener.onItemLoadMore();
                        // Runs after onItemLoadMore, so a listener that calls
                        // setLoadMoreEnable(false) inside onItemLoadMore makes this line disable
                        // the footer.
                        enabled.setLoadMoreEnabled(isMore);
                    }
                });
            }
        }).setShowNoMoreEnabled(false).into(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull final HistoryViewHolder holder, int position) {
        final OrderItem item = items.get(position);
        Context ctx = holder.itemView.getContext();
        // The layout decides the detail list. The vertical list gets a fresh ArrayAdapter on every
        // bind, and taps on its lines go to onItemDetail along with the order.
        if (holder.llItems != null) {
            HistoryDetailAdapter adapter = new HistoryDetailAdapter(ctx);
            adapter.addAll(item.getDetails());
            adapter.setOnItemListener(new HistoryDetailAdapter.OnItemListener() {
                @Override
                public void onItemClick(int position, MenuItem detail) {
                    if (onItemListener != null)
                        onItemListener.onItemDetail(position, item, detail);
                }
            });
            holder.llItems.setAdapter(adapter);
        }else if(holder.llItemHorizontal != null){
            // The horizontal list shows the same menu lines but does not forward taps.
            HistoryDetailHAdapter adapter = new HistoryDetailHAdapter(ctx,item.getDetails());
            holder.llItemHorizontal.setAdapter(adapter);
        }

        holder.txtOrderTotal.setText(item.getTotalFormat());
        // Guarded because the layout inflated for this status may not contain this field.
        if (holder.txtOrderShip != null)
            holder.txtOrderShip.setText(item.getShippingFormat());

        holder.txtCustomerAddress.setText(item.getCustomerAddress());

        // Statuses 1 and 2 use the layout with customer details and action buttons
        if (holder.getItemViewType() == 1 || holder.getItemViewType() == 2) {
            holder.txtCustomer.setText(item.getCustomerName());
            holder.txtCustomerPhone.setText(item.getCustomerPhone());
            holder.txtOrderDeli.setText(item.getDeliveryTypeFormat());
            holder.txtOrderNote.setText(item.getNote());
            // Holders are recycled per view type, so a status-1 holder never carries the Complete
            // text or the visible location button that status 2 sets.
            if (holder.getItemViewType() == 1)
                holder.btnLocation.setVisibility(View.GONE);
            if (holder.getItemViewType() == 2){
                holder.btnLocation.setVisibility(View.VISIBLE);
                holder.btnAccept.setText(R.string.textComplete);
            }
            // Each button posts to the handler and reads the adapter position when the runnable
            // runs, so the position is current even after the list changes.
            holder.btnCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onItemListener.onItemCall(holder.getAdapterPosition(), item);
                        }
                    });

                }
            });
            holder.btnLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onItemListener.onItemLocation(holder.getAdapterPosition(), item);
                        }
                    });

                }
            });
            holder.btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onItemListener.onItemAccept(holder.getAdapterPosition(), item);
                        }
                    });

                }
            });
            holder.btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onItemListener.onItemReject(holder.getAdapterPosition(), item);
                        }
                    });

                }
            });
            holder.btnWarehouse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onItemListener.onItemWarehouse(holder.getAdapterPosition(), item);
                        }
                    });

                }
            });
        } else {
            // Delivery layout: statuses other than 1 and 2 show the delivery time, and status -1
            // also turns that text red.
            holder.txtOrderDeliver.setText(item.getDeliverAt());
            if (holder.getItemViewType() == -1)
                holder.txtOrderDeliver.setTextColor(ctx.getResources().getColor(R.color.getRed));
        }

        // Unlike the buttons above, a row tap checks for a listener before posting, so it does
        // nothing when none is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemListener == null)
                    return;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onItemListener.onItemClick(holder.getAdapterPosition(), item);
                    }
                });

            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // The order status is used directly as the view type. For example, status 1 gives the
        // action layout, while 0 or -1 give the delivery layout.
        return items.get(position).getStatus();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The refresh layout is looked up through the RecyclerView's parent, and its listener is
        // set again on every holder creation, so the latest one replaces the one before.
        swipeRefreshLayout = ((ViewGroup) parent.getParent()).findViewById(R.id.swipeRefreshLayout);

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (onItemListener == null)
                        return;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onItemListener.onItemRefresh();
                        }
                    });

                }
            });
        }

        // Must match the status test in onBindViewHolder, because that test decides which views
        // bind touches.
        if (viewType == 1 || viewType == 2) {
            View itemView = inflater.inflate(R.layout.item_history, parent, false);
            return new HistoryViewHolder(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.item_history_delivery, parent, false);
            return new HistoryViewHolder(itemView);

        }

    }

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {

        public ListViewAutoHeight llItems;
        public RecyclerViewEmptySupport llItemHorizontal;

        public TextView txtOrderDeli, txtOrderDeliver, txtOrderTotal, txtOrderShip, txtOrderNote, txtCustomer, txtCustomerPhone, txtCustomerAddress, txtAddressTitle, txtTotalTitle, txtStatusTitle;
        public ImageButton btnCall, btnLocation;
        public Button btnAccept, btnCancel,btnWarehouse;

        /**
         * findViewById returns null for IDs that are missing from the inflated layout. That is why
         * most fields below are null-checked before they are styled.
         */
        HistoryViewHolder(View itemView) {
            super(itemView);
            Context ctx = itemView.getContext();
            btnCancel = itemView.findViewById(R.id.btnCancel);
            btnAccept = itemView.findViewById(R.id.btnAccept);
            llItems = itemView.findViewById(R.id.llItems);
            llItemHorizontal = itemView.findViewById(R.id.llItemHorizontal);
            txtOrderDeli = itemView.findViewById(R.id.txtOrderDeli);
            txtOrderTotal = itemView.findViewById(R.id.txtOrderTotal);
            txtOrderShip = itemView.findViewById(R.id.txtOrderShip);
            txtOrderNote = itemView.findViewById(R.id.txtOrderNote);
            // These two titles are only styled here and are not kept on the holder.
            TextView txtOrderTotalTitle = itemView.findViewById(R.id.txtOrderTotalTitle);
            TextView txtOrderShipTitle = itemView.findViewById(R.id.txtOrderShipTitle);
            txtCustomer = itemView.findViewById(R.id.txtCustomer);
            txtCustomerAddress = itemView.findViewById(R.id.txtCustomerAddress);
            txtCustomerPhone = itemView.findViewById(R.id.txtCustomerPhone);
            txtAddressTitle = itemView.findViewById(R.id.txtAddressTitle);
            txtTotalTitle = itemView.findViewById(R.id.txtTotalTitle);
            txtStatusTitle = itemView.findViewById(R.id.txtStatusTitle);
            txtOrderDeliver = itemView.findViewById(R.id.txtOrderDeliver);
            btnCall = itemView.findViewById(R.id.btnCall);
            btnLocation = itemView.findViewById(R.id.btnLocation);
            btnWarehouse = itemView.findViewById(R.id.btnWarehouse);

            // All three typefaces are loaded from assets each time a holder is created.
            Typeface typefaceSFRegular = Typeface.createFromAsset(ctx.getAssets(),
                    "SF-UI-Text-Regular.ttf");
            Typeface typefaceSFSemibold = Typeface.createFromAsset(ctx.getAssets(),
                    "SF-UI-Text-Semibold.ttf");
            Typeface typefaceSFBold = Typeface.createFromAsset(ctx.getAssets(),
                    "SF-UI-Text-Bold.ttf");
            txtCustomerAddress.setTypeface(typefaceSFRegular);
            txtOrderTotal.setTypeface(typefaceSFBold);
            if (txtCustomer != null)
                txtCustomer.setTypeface(typefaceSFSemibold);
            if (txtOrderTotalTitle != null)
                txtOrderTotalTitle.setTypeface(typefaceSFSemibold);
            if (txtOrderShipTitle != null)
                txtOrderShipTitle.setTypeface(typefaceSFSemibold);
            if (txtCustomerPhone != null)
                txtCustomerPhone.setTypeface(typefaceSFSemibold);
            if (txtOrderDeli != null)
                txtOrderDeli.setTypeface(typefaceSFSemibold);
            if (txtOrderNote != null)
                txtOrderNote.setTypeface(typefaceSFSemibold);
            if (btnCancel != null)
                btnCancel.setTypeface(typefaceSFSemibold);
            if (btnAccept != null)
                btnAccept.setTypeface(typefaceSFSemibold);
            if (btnWarehouse != null)
                btnWarehouse.setTypeface(typefaceSFSemibold);
            if (txtAddressTitle != null)
                txtAddressTitle.setTypeface(typefaceSFSemibold);
            if (txtTotalTitle != null)
                txtTotalTitle.setTypeface(typefaceSFSemibold);
            if (txtOrderShip != null)
                txtOrderShip.setTypeface(typefaceSFSemibold);
            if (txtStatusTitle != null)
                txtStatusTitle.setTypeface(typefaceSFSemibold);
            if (txtOrderDeliver != null)
                txtOrderDeliver.setTypeface(typefaceSFSemibold);

            // Only layouts that contain the horizontal list get a LayoutManager. It is set here
            // once, before onBindViewHolder gives the list an adapter.
            if(llItemHorizontal !=null){
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ctx,LinearLayoutManager.HORIZONTAL,false);
                llItemHorizontal.setLayoutManager(linearLayoutManager);
            }

        }
    }


}
