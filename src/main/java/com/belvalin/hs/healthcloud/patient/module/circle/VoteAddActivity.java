/*
 * Screen for creating or editing a vote of 2 to 5 option strings. An "extra_vote" list with at
 * least two entries opens edit mode with a trash action; anything else starts a new vote with two
 * blanks. The activity and VoteOptionAdapter share one options list, and each row's TextWatcher
 * writes edits straight back into it. Saving checks lengths and counts, then returns the non-empty
 * options as the "extra_vote" result. Back or the title-bar back button asks for confirmation when
 * the list's toString differs from the snapshot taken at start.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.event.VoteClearEvent;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 创建/编辑投票
 */
public class VoteAddActivity extends BaseActivity implements View.OnClickListener {

    private BaseRecyclerView recyclerView;
    private TextView addButton;
    private TextView saveButton;

    private VoteOptionAdapter adapter;
    /**
     * Same list instance the adapter holds, so edits made in rows are visible here on save and
     * exit.
     */
    private List<String> options;
    /**
     * Snapshot used by confirmExit. It stays null in create mode, so leaving a new vote always
     * asks for confirmation, even with two blank options ("[, ]" never equals null).
     */
    private String originalOptions;

    @Override
    protected void initData(Bundle state) {
        options = getIntent().getStringArrayListExtra("extra_vote");
        // A missing list or one with fewer than two entries is treated as a new vote.
        if (options == null || options.size() < 2) {
            options = new ArrayList<>();
            options.add("");
            options.add("");
            titleBar.setTitle("发起投票");
        } else {
            titleBar.setTitle("编辑投票");
            // Taken before any editing, so any later change to the list makes confirmExit ask.
            originalOptions = options.toString();
            TitleBar.TitleBarAction action = new TitleBar.TitleBarAction(R.mipmap.ic_trash) {
                @Override
                public void performAction(final View view) {
                    UiUtils.showConfirmDialog(VoteAddActivity.this, "温馨提示", "是否删除整个投票选项？", "删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Resets to two blanks in the same list instance the adapter holds. It
                            // hides the trash action, shows the add button and posts
                            // VoteClearEvent; no result is set here.
                            options.clear();
                            options.add("");
                            options.add("");
                            adapter.notifyDataSetChanged();
                            titleBar.setTitle("发起投票");
                            // With the snapshot now "", the reset list "[, ]" differs from it, so
                            // leaving afterwards asks for confirmation.
                            originalOptions = "";
                            view.setVisibility(View.GONE);
                            addButton.setVisibility(View.VISIBLE);
                            EventBus.getDefault().post(new VoteClearEvent());
                        }
                    }, "取消", null);
                }
            };
            titleBar.addAction(action);
        }

        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
        adapter = new VoteOptionAdapter(this, options);
        adapter.setOnRemoveListener(new VoteOptionAdapter.OnRemoveListener() {
            @Override
            public void onRemove(int position) {
                // Removes at the row's tagged index, then refreshes the adapter. The add button is
                // shown again because the count is now below five.
                options.remove(position);
                adapter.setData(options);
                addButton.setVisibility(View.VISIBLE);
            }
        });
        recyclerView.setAdapter(adapter);
        // Five options is the cap, so the add button starts hidden when an edited vote already has
        // five.
        if (options.size() >= 5) {
            addButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_add_vote);

        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);
        addButton = (TextView) findViewById(R.id.tv_add);
        saveButton = (TextView) findViewById(R.id.tv_save);

        addButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private void confirmExit() {
        if (options != null && !options.toString().equals(originalOptions)) {
            UiUtils.showConfirmDialog(VoteAddActivity.this, "温馨提示",
                    "是否退出选项编辑？", "退出", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, "取消", null);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add:
                // Checked before adding: at 4 options the new blank makes 5, so the button hides.
                // At 2 or 3, the button stays visible.
                if (options.size() == 4) {
                    addButton.setVisibility(View.GONE);
                } else {
                    addButton.setVisibility(View.VISIBLE);
                }
                options.add("");
                adapter.notifyDataSetChanged();
                break;

            case R.id.tv_save:
                // Blank options are skipped. Any option over 20 characters stops the whole save
                // with a toast, and fewer than two filled options keeps the screen open. For
                // example, ["a", "", "b"] returns ["a", "b"].
                int filledCount = 0;
                ArrayList<String> tempOptions = new ArrayList<>();
                for (String str : options) {
                    if (!TextUtils.isEmpty(str)) {
                        if (str.length() > 20) {
                            UiUtils.showToast(this, "选项不超过20字");
                            return;
                        }
                        tempOptions.add(str);
                        filledCount++;
                    }
                }
                if (filledCount < 2) {
                    UiUtils.showToast(this, "至少需要填写2个选项");
                    break;
                }
                Intent data = new Intent();
                data.putStringArrayListExtra("extra_vote", tempOptions);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    /**
     * Binds each option string to an item_vote_add row with an EditText, a remove button and a
     * divider, using the list and inflater from BaseRecyclerAdapter. Removal is delegated to the
     * listener, which owns the list changes.
     */
    public static class VoteOptionAdapter extends BaseRecyclerAdapter {

        /**
         * Callback that receives the index of the row whose remove button was tapped.
         */
        public interface OnRemoveListener {
            void onRemove(int position);
        }

        private OnRemoveListener listener;

        public VoteOptionAdapter(Context context, List items) {
            super(context, items);
        }

        public OptionViewHolder createOptionViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_vote_add, parent, false);
            return new OptionViewHolder(view);
        }

        public void setOnRemoveListener(OnRemoveListener onRemoveListener) {
            this.listener = onRemoveListener;
        }
        
        public void bindOptionItem(final OptionViewHolder holder, final int position) {
            String content = (String) list.get(position);
            // Remove buttons appear only when there are more than two options, so removing can
            // never bring the count below two.
            if (list.size() > 2) {
                holder.removeButton.setVisibility(View.VISIBLE);
            } else {
                holder.removeButton.setVisibility(View.GONE);
            }

            if (position == list.size() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            // Hints exist for positions 0 to 4, matching the five-option cap; other positions keep
            // the hint they already had.
            switch (position) {
                case 0:
                    holder.editText.setHint("选项一（20字以内）");
                    break;
                case 1:
                    holder.editText.setHint("选项二（20字以内）");
                    break;
                case 2:
                    holder.editText.setHint("选项三（20字以内）");
                    break;
                case 3:
                    holder.editText.setHint("选项四（20字以内）");
                    break;
                case 4:
                    holder.editText.setHint("选项五（20字以内）");
                    break;
            }
            // The position is stored on the EditText so the watcher and remove listener read the
            // row's bound index from the view.
            holder.editText.setTag(position);
            holder.editText.setText(content);
            holder.editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The guard skips writes when the list has shrunk below this row's position
                    // since binding. Otherwise the current text is stored at the tagged index.
                    if (position < list.size() ) {
                        list.set((Integer)holder.editText.getTag(), holder.editText.getText().toString());
                    }
                }
            });

            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes the tagged position; the activity's listener removes that entry
                        // and refreshes the adapter.
                        listener.onRemove((int) holder.editText.getTag());
                    }
                }
            });
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindOptionItem((OptionViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createOptionViewHolder(parent, viewType);
        }

        /**
         * Caches the option row's EditText, remove button and divider by id.
         */
        static class OptionViewHolder extends RecyclerView.ViewHolder {

            public EditText editText;
            public ImageView removeButton;
            public View divider;

            public OptionViewHolder(View itemView) {
                super(itemView);
                editText = (EditText) itemView.findViewById(R.id.et_content);
                removeButton = (ImageView) itemView.findViewById(R.id.iv_remove);
                divider = itemView.findViewById(R.id.divider);
            }
        }
    }

}
