/*
 * onCreateView hands the whole layout to the subclass's createPageView, and createMaterialView is
 * the shared builder a subclass can place in it. That builder stacks the title, the comment and
 * the file content in a vertical LinearLayout, reading the four abstract getters each time it is
 * called. addText drops any null or empty text, so missing parts leave no gap.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import ru.pelraro.android.optimum.common.util.FileUtils;

/**
 * One page of a course or a test: the subclass builds the page around the material view, which
 * shows the page's title, its comment and its file (a picture, or an html/text page; for other
 * files the alternative text file when there is one, else the file's name).
 */
public abstract class EducationPageViewFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return createPageView(inflater, container);
	}

	protected abstract View createPageView(LayoutInflater inflater, ViewGroup container);

	protected abstract String getTitle();

	protected abstract String getComment();

	protected abstract String getFileName();

	protected abstract String getAltFileName();

	protected View createMaterialView() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);

		addText(layout, getTitle(), android.R.style.TextAppearance_Large);
		addText(layout, getComment(), android.R.style.TextAppearance_Medium);

		String fileName = getFileName();
		// A null or missing file leaves just the title and the comment.
		if (fileName != null && FileUtils.isFileExists(fileName)) {
			// Lower-cased so JPG and Htm match too; matches() compares the whole extension, so jpg
			// matches but jpgx does not.
			String extension = FileUtils.getExtension(fileName).toLowerCase();
			if (extension.matches("jpg|png|jpeg|gif|bmp")) {
				Bitmap bitmap = BitmapFactory.decodeFile(fileName);
				ImageView image = new ImageView(getContext());
				// Lets the view's height follow the bitmap's aspect ratio when it is scaled to the
				// width.
				image.setAdjustViewBounds(true);
				image.setImageBitmap(bitmap);
				layout.addView(image);
			} else if (extension.matches("html|htm|txt")) {
				layout.addView(createWebView(fileName));
			} else {
				// The alternative file is tried only here, for a file that is neither a picture
				// nor a page; failing that, the bare file name is shown in small text.
				String altFileName = getAltFileName();
				if (altFileName != null && FileUtils.isFileExists(altFileName))
					layout.addView(createWebView(altFileName));
				else
					addText(layout, new File(fileName).getName(), android.R.style.TextAppearance_Small);
			}
		}
		return layout;
	}

	private WebView createWebView(String fileName) {
		WebView webView = new WebView(getContext());
		webView.loadUrl(Uri.fromFile(new File(fileName)).toString());
		return webView;
	}

	private void addText(LinearLayout layout, String text, int appearance) {
		if (text == null || text.length() == 0)
			return;
		TextView view = new TextView(getContext());
		view.setTextAppearance(getContext(), appearance);
		view.setText(text);
		layout.addView(view);
	}
}
