/*
 * Shows a photo attachment field as a thumbnail with its file name, or as a camera button when no
 * photo is attached. The attachment is found only for merchandising documents: the first value's
 * text holds an index into that document's attachment list. Picasso loads the file into the image
 * view. Taps on the image or name go to the editor listener. getView inflates the views and then
 * calls updateView, so all later refreshes go through updateView.
 */
package ru.pelraro.android.optimum.core.doceditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttachment;
import ru.pelraro.android.optimum.logic.docs.BaseMerchandising;
import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.document.IField;
import ru.pelraro.android.optimum.logic.document.ProductContentInfo;

public class EditorPhoto extends AbstractEditor {

    private ImageView _image;
    private TextView _name;

    public EditorPhoto(Context context, ProductContentInfo info, IField field,
            boolean isReadOnly) {
    	// History of photo is not available in common scheme
        super(context, info, field, isReadOnly, false); 
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.view_editor_photo, parent, false);

        _image = (ImageView) view.findViewById(R.id.image_photo);
        _name = (TextView) view.findViewById(R.id.image_name);

        updateView(_info, _field);
        return view;
    }

    @Override
    public void updateView(ProductContentInfo info, IField field) {
        super.updateView(info, field);

        // The owning document is reached through the field's column and is used to look up the
        // attachment list.
        ComplexDocument doc = field.column().document();
        List<AttributeValue> value = field.getValues();

        DocumentAttachment attach = null;
        if (value != null && value.size() > 0) {
            if (doc instanceof BaseMerchandising) {
                AttributeValue attr = value.get(0);
                if (attr != null) {
                    String text = attr.getText();
                    // The index comes from the text before the first comma, or from the whole text
                    // when there is no comma. For example, "2,abc" gives position 1 and substring
                    // "2", which selects attachment 2.
                    if (text.length() > 0) {
                        // attachment index is the text before the first comma
                        int pos = attr.getText().indexOf(',');
                        if (pos < 0) {
                            pos = attr.getText().length();
                        }
                        // The parsed index is used directly as a list position on the
                        // merchandising document's attachments.
                        BaseMerchandising task = (BaseMerchandising) doc;
                        attach = task.getAttachments()
                                .get(Convert.toInteger(attr.getText().substring(0, pos)));
                    }
                }
            }
        }
        // This one listener is shared by the image and the name, so a tap on either opens the same
        // field.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _listener.onEditorClick(_info, _field);
            }
        };

        // This cancels any load still pending for this image view, so a late result for a previous
        // field cannot overwrite the new picture.
        Picasso.get().cancelRequest(_image);
        if (attach != null) {
            final File file = new File(attach.getFullFileName());
            // This clears the camera button background that the no-attachment branch may have set
            // earlier on this same view.
            _image.setBackgroundResource(0);
            Picasso.get().load(file).fit().centerCrop().into(_image, new Callback() {

                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception e) {
                    // On failure it loads the file again without fit or crop and falls back to the
                    // empty drawable if that also fails.
                    Picasso.get().load(file)
                    .error(R.drawable.empty).into(_image);
                }
            });
            _name.setVisibility(View.VISIBLE);
            _name.setText(attach.getFileName());
            _image.setOnClickListener(clickListener);
            _name.setOnClickListener(clickListener);
        } else {
            _name.setVisibility(View.GONE);
            // With no attachment, read-only mode shows an empty placeholder and removes the click
            // handler. Editable mode shows a camera button that invites the user to add a photo.
            if (_isReadOnly) {
                _image.setBackgroundResource(0);
                Picasso.get().load(R.drawable.empty).into(_image);
                _image.setOnClickListener(null);
            } else {
                _image.setBackgroundResource(R.drawable.button_blue_clickable_bg);
                _image.setImageResource(R.drawable.ic_camera_add);
                _image.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * This is intentionally a no-op, so the photo editor ignores selection.
     */
    @Override
    public void setSelected(boolean isSelected) {}

}
