/*
 * Builder assembles a list dialog from a list of strings and an item text colour. create()
 * inflates the layout, shows the strings in a RecyclerView through DialogListAdapter, and passes
 * item clicks and long clicks on to the caller with the dialog attached. With null or empty data
 * it instead puts an optional custom view into the message area, or hides the list when no view
 * was given. The resulting dialog closes on a touch outside it.
 */
package com.jalvitra.welreno_atk_3.commonui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalvitra.welreno_atk_3.R;

import java.util.List;

public class ListNoCancelDialog extends Dialog {

    public ListNoCancelDialog(Context context) {
        super(context);
    }

    public ListNoCancelDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        private List<String> mDatas;
        private DialogListAdapter adapter;

        public interface OnItemClickLister {
            void onItemClick(Dialog dialog, View v, int position);

            void onItemLongClick(Dialog dialog, View v, int position);
        }

        private OnItemClickLister mOnItemClickLister;
        private int itemTextColor;
        private View contentView;

        /**
         * The data list is kept by reference, so changes to it before create() show up in the
         * dialog.
         */
        public Builder(Context context, List<String> mDatas, int itemTextColor) {
            this.context = context;
            this.mDatas = mDatas;
            this.itemTextColor = itemTextColor;

        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setOnItemClickLister(OnItemClickLister mOnItemClickLister) {
            this.mOnItemClickLister = mOnItemClickLister;
            return this;
        }

        @SuppressLint("InflateParams")
        public ListNoCancelDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final ListNoCancelDialog dialog = new ListNoCancelDialog(context,
                    R.style.normaldialog_style);
            View layout = inflater.inflate(R.layout.dialog_list_no_cancle_layout, null);

            dialog.addContentView(layout,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Only a non-empty list takes the list path; null or size zero falls through to the
            // custom-view branch.
            if (mDatas != null && mDatas.size() > 0) {
                RecyclerView dialog_list_rcv = layout.findViewById(R.id.dialog_list_rcv);
                // The adapter is built on the first create() and kept on the builder; a second
                // create() reuses it and only notifies it of data changes.
                if (adapter == null) {
                    adapter = new DialogListAdapter(mDatas, itemTextColor, context);
                } else {
                    adapter.notifyDataSetChanged();
                }
                dialog_list_rcv.setLayoutManager(new FullyLinearLayoutManager(context, RecyclerView.VERTICAL, false));
                dialog_list_rcv.setAdapter(adapter);
                // The builder's listener is read at click time, so setOnItemClickLister still
                // takes effect if called after create(); with none set, clicks are ignored.
                adapter.setOnItemClickLister(new DialogListAdapter.OnItemClickLister() {
                    @Override
                    public void onItemClick(View v, int position) {
                        if (mOnItemClickLister != null) {
                            mOnItemClickLister.onItemClick(dialog, v, position);
                        }

                    }

                    @Override
                    public void onItemLongClick(View v, int position) {
                        if (mOnItemClickLister != null) {
                            mOnItemClickLister.onItemLongClick(dialog, v, position);
                        }

                    }
                });

            } else {
                if (contentView != null) {
                    ((RelativeLayout) layout.findViewById(R.id.message_layout)).removeAllViews();
                    ((RelativeLayout) layout.findViewById(R.id.message_layout)).addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    layout.findViewById(R.id.dialog_list_rcv).setVisibility(View.GONE);
                }

            }
            dialog.setContentView(layout);
            // Outside touches cancel the dialog whichever branch built its content.
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }

    }
}
