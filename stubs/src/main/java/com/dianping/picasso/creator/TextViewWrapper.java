// Stand-in for the Picasso view renderer's text wrapper: a TextView showing the model's text.
package com.dianping.picasso.creator;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.model.PicassoModel;

public class TextViewWrapper extends BaseViewWrapper<TextView, TextViewWrapper.TextModel> {

    public static class TextModel extends PicassoModel {

        public static final DecodingFactory<TextModel> PICASSO_DECODER = new DecodingFactory<TextModel>() {
            @Override
            public TextModel[] createArray(int size) {
                return new TextModel[size];
            }

            @Override
            public TextModel createInstance() {
                return new TextModel();
            }
        };

        private static final int TEXT = id("text");
        private static final int TEXT_COLOR = id("textColor");
        private static final int TEXT_SIZE = id("textSize");

        public String text;
        public String textColor;
        public float textSize;

        @Override
        protected void readExtraProperty(int memberId, Unarchived arc) throws ArchiveException {
            if (memberId == TEXT) {
                text = arc.readString();
            } else if (memberId == TEXT_COLOR) {
                textColor = arc.readString();
            } else if (memberId == TEXT_SIZE) {
                textSize = (float) arc.readDouble();
            } else {
                super.readExtraProperty(memberId, arc);
            }
        }
    }

    @Override
    public TextView createView(Context context) {
        return new TextView(context);
    }

    @Override
    public void updateView(TextView view, PicassoView picassoView, TextModel model, TextModel lastModel) {
        view.setText(model.text);
        view.setTextColor(PicassoUtils.isValidColor(model.textColor) ? Color.parseColor(model.textColor) : Color.BLACK);
        if (model.textSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, model.textSize);
        }
    }

    @Override
    public DecodingFactory<TextModel> getDecodingFactory() {
        return TextModel.PICASSO_DECODER;
    }
}
