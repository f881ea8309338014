/*
 * Lets the user compose a forum topic for one circle, with a title, body, optional photos and
 * optional vote items, and either publish it or keep it as a per-user local draft. Extras from the
 * launching intent decide the mode: a passed post is loaded for editing, otherwise any stored
 * draft for the same circle is restored into the form. Publishing checks the text, uploads photos
 * one at a time through chained callbacks, and then submits the post. Every draft operation reads
 * the whole draft store and writes it back, keyed by the current user's uid and matched by circle
 * id.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.error.ApiException;
import com.belvalin.hs.healthcloud.common.entity.BaseResponse;
import com.belvalin.hs.healthcloud.common.entity.PhotoModel;
import com.belvalin.hs.healthcloud.common.net.PhotoPickCallbacks;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloud.common.view.photopick.PhotoPicker;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ForumApi;
import com.belvalin.hs.healthcloud.patient.api.QiniuUploader;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.storage.TopicDraftStore;
import com.belvalin.hs.healthcloud.patient.entity.CircleItem;
import com.belvalin.hs.healthcloud.patient.entity.IsCanPublish;
import com.belvalin.hs.healthcloud.patient.entity.TopicDraftData;
import com.belvalin.hs.healthcloud.patient.entity.TopicPost;
import com.belvalin.hs.healthcloud.patient.entity.TopicPublishResponse;
import com.belvalin.hs.healthcloud.patient.entity.event.MyCircleChangeEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.VoteClearEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The code never treats the last element of photoModels as a real photo: uploads stop before it,
 * publishing and the unsaved-changes check need more than one element, and saving a draft drops it
 * first.
 */
public class PublishTopicActivity extends BaseActivity implements View.OnClickListener {

    private TextView           circleNameView;
    private EditText           titleEdit;
    private EditText           contentEdit;
    private TextView           textCountView;
    private GridView           photoGrid;
    private TextView           voteTipsView;
    private LinearLayout       voteContainer;
    private PhotoPicker        photoPicker;
    private PhotoGridAdapter   photoAdapter;
    /**
     * The adapter is built over this same list instance, so every add or remove here must be
     * followed by setPhotos to keep the grid in step.
     */
    private List<PhotoModel>   photoModels  = new ArrayList<>();
    private ArrayList<String>  voteItems    = new ArrayList<>();
    /**
     * Maps a local thumb path to the URL built after uploading it. If a later upload in the chain
     * fails, pressing publish again reuses these entries instead of uploading the same files
     * again.
     */
    private Map<String, String> uploadedUrls = new HashMap<>();
    private String  circleId;
    private String circleIcon;
    private String         circleName;
    /**
     * The post sent to the server, filled in again by each publish call. editingPost only supplies
     * the starting values when an existing post is opened for editing.
     */
    private TopicPost      publishPost;
    private TopicPost      editingPost;
    private View           publishButton;
    private int            editPosition = -1;
    private TopicDraftStore draftStore;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Sets up the helpers before reading the extras, because loadDraft below needs draftStore.
        // fillFromEditingPost and loadDraft also write into the views, so those views must already
        // be bound.
        publishPost = new TopicPost();
        photoPicker = new PhotoPicker(this);
        draftStore = new TopicDraftStore();

        Intent intent = getIntent();
        if (intent != null) {
            circleId = intent.getStringExtra("circle_id");

            circleName = intent.getStringExtra("circle_name");
            circleIcon = intent.getStringExtra("circle_icon");

            editingPost = (TopicPost) intent.getSerializableExtra("topic_post");
            editPosition = intent.getIntExtra("position", -1);

            // The editing path takes the circle from the passed post and skips the stored draft.
            // The new-topic path restores the first draft whose circle id matches the one passed
            // in.
            if (editingPost != null) {
                fillFromEditingPost();
            } else {
                loadDraft();
            }
        }
        // Set after the branch because fillFromEditingPost can replace circleId with the circle id
        // of the post being edited.
        publishPost.circleId = circleId;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_publish_topic);
        titleBar.setTitle("发布话题");
        publishButton = titleBar.addAction(new TitleBar.TitleBarAction2("发布") {

            @Override
            public void performAction(View v) {
                // A post opened for editing first asks the server whether it may be posted to this
                // circle. A new topic goes straight to the local checks.
                if (editingPost != null) {
                    checkCanPublish();
                } else {
                    publish();
                }
                StatService.trackCustomKVEvent(PublishTopicActivity.this,"JkyPostingReleaseButton",null);

            }
        });
        // Publishing starts disabled. The title watcher in bindViews enables it once the title has
        // at least two characters.
        publishButton.setAlpha(0.5f);
        publishButton.setClickable(false);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back in the title bar does the same as the system back key: an edited post is
                // always saved as a draft, and a new topic may open the save-or-discard menu.
                if (editingPost != null) {
                    saveDraftAndExit();
                } else {
                    onCancelRequested();
                }
            }
        });
        bindViews();
        setupPhotoAdapter();
    }

    private void saveDraftAndExit() {
        StatService.trackCustomKVEvent(this,"JkyNotReleaseSaveDraft",null);

        // Drafts live in one object that maps each user's uid to that user's list of posts. The
        // list is created on first use, and any draft for this circle is removed so that only one
        // draft per circle is kept. This needs a non-null circleId.
        TopicDraftData data = draftStore.getDraft();
        List<TopicPost> topicPosts;
        if (data == null) {
            data = new TopicDraftData();
            topicPosts = new ArrayList<>();

            data.topicPostMap.put(UserManager.getInstance().getCurrentUser().uid, topicPosts);
        } else {
            topicPosts = data.topicPostMap.get(UserManager.getInstance().getCurrentUser().uid);
            if (topicPosts != null) {
                for (int i = 0; i < topicPosts.size(); i++) {
                    TopicPost post = topicPosts.get(i);
                    if (circleId.equals(post.circleId)) {
                        topicPosts.remove(i);
                    }
                }
            } else {
                topicPosts = new ArrayList<>();
            }
        }
        // The success toast appears only when an edited post also came with a position. Every
        // other path saves without a toast.
        if (editingPost != null && editPosition != -1) {
            UiUtils.showToast(this, "保存草稿成功");
        }

        TopicPost currentPost = new TopicPost();
        currentPost.circleId = circleId;

        currentPost.title = titleEdit.getText().toString().trim();
        currentPost.content = contentEdit.getText().toString().trim();
        // The draft keeps a reference to the current vote list, not a copy of it.
        currentPost.voteItems = voteItems;
        currentPost.time = new Date().getTime();
        currentPost.circleName = circleName;
        currentPost.circleIcon = circleIcon;

        // Drops the trailing element so that only real photos go into the draft. The activity
        // finishes right after, so the shortened list is not used again.
        photoModels.remove(photoModels.size() - 1);
        currentPost.photoModels = photoModels;

        // Inserted at index 0 so the newest draft comes first in the user's list. RESULT_OK tells
        // the caller that drafts changed.
        topicPosts.add(0, currentPost);
        data.topicPostMap.put(UserManager.getInstance().getCurrentUser().uid, topicPosts);
        draftStore.saveDraft(data);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 检查是否可以发送
     */
    private void checkCanPublish() {
        ForumApi.getInstance().checkCanPublishTopic(circleId, new RequestCallback<IsCanPublish>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(PublishTopicActivity.this);
            }

            @Override
            public void onSuccess(final IsCanPublish result) {
                super.onSuccess(result);
                // If the result is null, no branch runs, and the loading dialog is still closed in
                // onFinish.
                if (result != null) {
                    if (result.status == 3) { //没有加入圈子
                        // Confirming the dialog joins the circle and then publishes. Dismissing it
                        // leaves the form as it was.
                        UiUtils.showConfirmDialog(PublishTopicActivity.this, "温馨提示", "加入该圈子才能发布话题", "加入并发布", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                joinCircleAndPublish();
                            }
                        });
                    } else if (result.status == 0) { //可以发布
                        publish();
                    } else { //不能发布
                        UiUtils.showToast(PublishTopicActivity.this, result.info);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(PublishTopicActivity.this);
            }
        });
    }

    /**
     * 加入圈子并发布话题
     */
    private void joinCircleAndPublish() {
        if (!TextUtils.isEmpty(circleId)) {
            // On success the loading dialog is left open. publish then closes it in its validation
            // branches, and the upload or submit callbacks close it later.
            ForumApi.getInstance().joinOrLeaveCircle(UserManager.getInstance().getCurrentUser().uid, circleId, new RequestCallback() {
                @Override
                public boolean isActive() {
                    return false;
                }

                @Override
                public void onStart() {
                    super.onStart();
                    UiUtils.showLoadingDialog(PublishTopicActivity.this);
                }

                @Override
                public void onSuccess(Object result) {
                    super.onSuccess(result);
                    // publish runs before the membership event is posted, so other screens hear
                    // about the new circle even if the local checks in publish reject the topic.
                    publish();


                    // 发送事件到圈子模块
                    CircleItem item = new CircleItem();
                    item.id = circleId;
                    item.name = circleName;
                    item.icon = circleIcon;
                    // The true flag together with the circle's id, name and icon lets listeners in
                    // the circle module add it to the user's circles.
                    EventBus.getDefault().post(new MyCircleChangeEvent(true, item));


                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onError(Exception e) {
                    if (e instanceof ApiException) {
                        UiUtils.showToast(PublishTopicActivity.this, e.getMessage());
                    } else {
                        UiUtils.showToast(PublishTopicActivity.this, R.string.notice_server_error);
                    }
                    UiUtils.dismissLoadingDialog(PublishTopicActivity.this);
                }
            });
        }
    }


    /**
     * Decodes the whole file to read its pixel size and frees the bitmap at once. It appends a
     * query with that width and height to the uploaded key. The options object is set up but not
     * passed to decodeFile.
     */
    private String buildThumbUrl(String key, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path);

        String thumbUrl = key + "?imageView2/1/w/" + bitmap.getWidth() + "/h/" + bitmap.getHeight();
        bitmap.recycle();
        return thumbUrl;
    }

    /**
     * Uploads photos one after another, each success starting the next index. For a list of size
     * 4, indices 0, 1 and 2 are handled, and index 2, which equals size minus 2, calls
     * submitTopic. An index at or past the trailing element returns without doing anything.
     */
    private void uploadImageAt(final int index) {
        if (index >= photoModels.size() - 1) {
            return;
        }

        final PhotoModel model = photoModels.get(index);
        // A photo already uploaded, with its path in uploadedUrls, skips the network and adds its
        // cached URL. This keeps imgs in photo order across retries, because publish clears imgs
        // first.
        if (TextUtils.isEmpty(uploadedUrls.get(model.getThumbPath()))) {
            QiniuUploader qiniuUploader = new QiniuUploader(this);
            qiniuUploader.uploadImage(model.getThumbPath(), new RequestCallback<String>() {
                @Override
                public boolean isActive() {
                    // Ties this callback to the inherited cancelled flag.
                    return !cancelled;
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // Only the first upload shows the non-cancelable progress dialog and locks the
                    // publish button. Later uploads in the chain reuse that same dialog.
                    if (index == 0) {
                        UiUtils.showLoadingDialogCancelable(PublishTopicActivity.this, "图片上传中...", false);
                        publishButton.setClickable(false);
                    }
                }

                @Override
                public void onError(Exception e) {
                    super.onError(e);
                    UiUtils.dismissLoadingDialog(PublishTopicActivity.this);
                    UiUtils.showToast(PublishTopicActivity.this, e.getLocalizedMessage());
                    // Any failure stops the chain. Photos uploaded before it stay in uploadedUrls,
                    // and the re-enabled button lets the user start publish again.
                    publishButton.setClickable(true);

                }

                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    String thumbUrl = buildThumbUrl(s, model.getThumbPath());

                    publishPost.imgs.add(thumbUrl);
                    uploadedUrls.put(model.getThumbPath(), thumbUrl);

                    if (index == photoModels.size() - 2) {
                        UiUtils.dismissLoadingDialog(PublishTopicActivity.this);
                        submitTopic();
                    } else {
                        uploadImageAt(index + 1);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }else {
            publishPost.imgs.add(uploadedUrls.get(model.getThumbPath()));
            if (index == photoModels.size() - 2) {
                UiUtils.dismissLoadingDialog(PublishTopicActivity.this);
                submitTopic();
            } else {
                uploadImageAt(index + 1);
            }
        }

    }

    /**
     * A null list is ignored. New photos are marked unchecked, added at the end of the list and
     * shown by refreshing the adapter, or by creating it if it does not exist yet.
     */
    private void addPhotos(List<PhotoModel> newImages) {
        if (newImages != null) {
            for (PhotoModel model : newImages) {
                model.setChecked(false);
            }

            photoModels.addAll(newImages);

            if (photoAdapter == null) {
                setupPhotoAdapter();
            } else {
                photoAdapter.setPhotos(photoModels);
            }
        }
    }

    protected void bindViews() {
        circleNameView = (TextView) findViewById(R.id.tv_circle_name);
        titleEdit = (EditText) findViewById(R.id.et_title);
        contentEdit = (EditText) findViewById(R.id.et_content);
        textCountView = (TextView) findViewById(R.id.tv_text_count);
        photoGrid = (GridView) findViewById(R.id.gv_photos);
        voteTipsView = (TextView) findViewById(R.id.tv_vote_tips);
        voteContainer = (LinearLayout) findViewById(R.id.ll_vote_container);
        voteContainer.setOnClickListener(this);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the raw, untrimmed length against 5000. Going over only changes the
                // counter colour; publish is what rejects content that is too long.
                textCountView.setText(contentEdit.length() + "/5000");
                if (contentEdit.length() > 5000) {
                    textCountView.setTextColor(getResources().getColor(R.color.stc2));
                } else {
                    textCountView.setTextColor(getResources().getColor(R.color.tc3));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the untrimmed length, so a title of two spaces enables the button. publish
                // then trims it and rejects it.
                if (titleEdit.length() < 2) {
                    publishButton.setAlpha(0.5f);
                    publishButton.setClickable(false);
                } else {
                    publishButton.setAlpha(1.0f);
                    publishButton.setClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void fillFromEditingPost() {
        circleId = editingPost.circleId;
        circleName = editingPost.circleName;
        circleIcon = editingPost.circleIcon;
        titleEdit.setText(editingPost.title);
        contentEdit.setText(editingPost.content);
        // The cast assumes the stored vote list is an ArrayList. A null list is allowed, and
        // refreshVoteTips handles it.
        voteItems = (ArrayList<String>) editingPost.voteItems;
        circleNameView.setVisibility(View.VISIBLE);
        // Only the editing path shows which circle the topic goes to.
        circleNameView.setText("发布到  " + circleName);
        refreshVoteTips();


        addPhotos(editingPost.photoModels);


    }

    private void setupPhotoAdapter() {
        photoAdapter = new PhotoGridAdapter(this, photoModels);
        photoGrid.setAdapter(photoAdapter);
        // Removing by adapter position relies on the grid index matching the list index.
        photoAdapter.setOnRemoveListener(new PhotoGridAdapter.OnRemoveListener() {
            @Override
            public void onRemove(int index) {
                if (photoModels != null) {
                    photoModels.remove(index);
                    photoAdapter.setPhotos(photoModels);
                }
            }
        });
        photoAdapter.setOnAddClickListener(new PhotoGridAdapter.OnAddClickListener() {
            @Override
            public void onAddClick() {
                // For example, with a size of 4 the picker allows 9 - 4 + 1 = 6 more. The toast
                // shows only once the size is over 9.
                if (photoModels.size() > 9) {
                    UiUtils.showToast(PublishTopicActivity.this, "最多上传9张图片");
                    return;
                }
                photoPicker.setMaxCount(9 - photoModels.size() + 1);
                photoPicker.open();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. 3001 is the photo picker's result and 66 is the vote
        // editor started in onClick.
        if (resultCode == RESULT_OK) {
            if (requestCode == 3001) {

                photoPicker.handleResult(requestCode, resultCode, data, new PhotoPickCallbacks.PhotoPickCallback() {

                    @Override
                    public void onPhotosPicked(List<PhotoModel> photoList) {
                        addPhotos(photoList);
                    }
                });

            } else if (requestCode == 66) {
                Bundle bundle = data.getExtras();
                if (bundle != null && bundle.containsKey("extra_vote")) {
                    // The list returned by the vote editor replaces the current vote items
                    // completely.
                    voteItems = bundle.getStringArrayList("extra_vote");
                    refreshVoteTips();
                }
            }
        }
    }

    private void refreshVoteTips() {
        // Fewer than two items, or none, counts as no vote. For example, a single option still
        // shows the prompt to start a vote.
        if (voteItems == null || voteItems.size() <= 1) {
            voteTipsView.setText("发起投票");
        } else {
            voteTipsView.setText("投票已添加，点击编辑");
        }
    }

    /**
     * Clearing imgs first means each attempt rebuilds the image list from scratch, taking cached
     * URLs from uploadedUrls.
     */
    private void publish() {
        if (publishPost.imgs == null) {
            publishPost.imgs = new ArrayList<>();
        } else {
            publishPost.imgs.clear();
        }

        publishPost.title = titleEdit.getText().toString().trim();
        publishPost.content = contentEdit.getText().toString().trim();
        publishPost.voteItems = voteItems;

        // Checks run on the trimmed text in this order: a title over 30 characters, a title under
        // 2, then content over 5000. Each failure closes any loading dialog left open by
        // checkCanPublish or joinCircleAndPublish. Only when all three pass are photos uploaded,
        // or the topic submitted if there are none.
        if (publishPost.title.length() > 30) {
            UiUtils.dismissLoadingDialog(PublishTopicActivity.this);
            UiUtils.showToast(PublishTopicActivity.this, "标题不能超过30字哟～");
        } else if (TextUtils.isEmpty(publishPost.title) || publishPost.title.length() < 2) {
            UiUtils.dismissLoadingDialog(PublishTopicActivity.this);
            UiUtils.showToast(PublishTopicActivity.this, "标题不能少于2字哟～");

        } else if (publishPost.content.length() > 5000) {
            UiUtils.dismissLoadingDialog(PublishTopicActivity.this);
            UiUtils.showToast(PublishTopicActivity.this, "话题内容必须为5000字以内");
        } else if (photoModels != null && photoModels.size() > 1) {
            uploadImageAt(0);
        } else {
            submitTopic();
        }
    }

    private void submitTopic() {
        ForumApi.getInstance().publishTopic(publishPost, new RequestCallback<TopicPublishResponse>() {

            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialogCancelable(PublishTopicActivity.this, "提交中...", false);
            }

            @Override
            public void onSuccess(TopicPublishResponse data) {
                super.onSuccess(data);
            }

            // Only a successful response removes this circle's draft and finishes with the server
            // message as publish_msg. Any other response just ends in onFinish with the button
            // enabled again.
            @Override
            public void onResponse(BaseResponse response) {
                if (response.isSuccess()) {
                    removeDraft();
                    setResult(RESULT_OK, new Intent().putExtra("publish_msg", response.msg));
                    finish();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(PublishTopicActivity.this);
                publishButton.setClickable(true);
            }
        });
    }

    private void onCancelRequested() {
        // Counts as unsaved work if the trimmed title or content is not empty, any vote item
        // exists, or there is at least one real photo. With none of these, the screen simply
        // closes.
        if (!TextUtils.isEmpty(titleEdit.getText().toString().trim())
                || !TextUtils.isEmpty(contentEdit.getText().toString().trim())
                || (voteItems != null && !voteItems.isEmpty())
                || photoModels.size() > 1) {
            LinearLayout menuView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.bottom_menu_publish, null);
            TextView notSave = (TextView) menuView.findViewById(R.id.tv_not_save);
            TextView saveDraft = (TextView) menuView.findViewById(R.id.tv_save);
            TextView cancel = (TextView) menuView.findViewById(R.id.tv_cancel);
            final Dialog dialog = UiUtils.showBottomMenuDialog(this, menuView);
            notSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Discarding also deletes any stored draft for this circle, so a draft
                    // restored by loadDraft does not come back.
                    removeDraft();
                    finish();
                }
            });
            saveDraft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveDraftAndExit();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Does nothing without a stored draft, without a list for this user, or without a circle id.
     * Otherwise it restores the first matching post into the form and the photo grid.
     */
    private void loadDraft() {
        TopicDraftData draftData = draftStore.getDraft();
        if (draftData != null) {
            List<TopicPost> topicPosts = draftData.topicPostMap.get(UserManager.getInstance().getCurrentUser().uid);
            if (topicPosts == null) {
                return;
            }
            if (TextUtils.isEmpty(circleId)) {
                return;
            }
            for (TopicPost topicPost : topicPosts) {
                if (circleId.equals(topicPost.circleId)) {
                    circleName = topicPost.circleName;
                    circleIcon = topicPost.circleIcon;
                    titleEdit.setText(topicPost.title);
                    contentEdit.setText(topicPost.content);
                    voteItems = (ArrayList<String>) topicPost.voteItems;
                    refreshVoteTips();


                    addPhotos(topicPost.photoModels);
                    break;
                }
            }
        }
    }

    /**
     * Removes this user's drafts for the current circle and writes the draft object back, even
     * when the user has no list. It does nothing when no draft object exists.
     */
    private void removeDraft() {
        TopicDraftData draftData = draftStore.getDraft();
        if (draftData != null) {
            List<TopicPost> topicPosts = draftData.topicPostMap.get(UserManager.getInstance().getCurrentUser().uid);
            if (topicPosts != null) {
                for (int i = 0; i < topicPosts.size(); i++) {
                    TopicPost post = topicPosts.get(i);
                    if (circleId.equals(post.circleId)) {
                        topicPosts.remove(i);
                    }
                }
            }
            draftStore.saveDraft(draftData);
        }
    }

    @Override
    public void onBackPressed() {
        if (editingPost != null) {
            saveDraftAndExit();
        } else {
            onCancelRequested();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_vote_container:
                // Passes the current items so the vote editor can open them for editing. The
                // result comes back in onActivityResult under the same request code 66.
                startActivityForResult(new Intent(this, VoteAddActivity.class).putStringArrayListExtra("extra_vote", voteItems), 66);
                StatService.trackCustomKVEvent(this,"JkyPostingCallVote",null);
                break;
        }
    }

    /**
     * 清除已经添加的投票事件
     */
    public void onEvent(VoteClearEvent event){
        // Setting the field to null also means the next publish or draft save carries null vote
        // items, not an empty list.
        voteItems = null;
        refreshVoteTips();
    }
}
