/*
 * Supplies ViewPager pages that each show one page of a PdfRenderer document, rendered to a
 * screen-sized bitmap inside a zoomable image view. instantiateItem inflates custom_pdf_viewer,
 * renders the page at the pager position through openPDF and returns the inflated view itself as
 * the page key. isViewFromObject then compares that key with the view by identity.
 */
package gable.sto.adaarchitecture.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.jsibbold.zoomage.ZoomageView;

import gable.sto.adaarchitecture.R;

public class PDFAdapter extends PagerAdapter {
    private Context mContext;
    private PdfRenderer pdfRenderer;
    private int countItem;
    private LayoutInflater mLayoutInflater;

    /**
     * countItem must not exceed the renderer's page count, since openPage rejects an out-of-range
     * index. The context must be an Activity, because openPDF casts it to read the screen size.
     */
    public PDFAdapter(Context context, PdfRenderer pdfRenderer, int countItem) {
        mContext = context;
        this.countItem = countItem;
        this.pdfRenderer = pdfRenderer;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return countItem;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.custom_pdf_viewer, container, false);
        ZoomageView imageView = itemView.findViewById(R.id.imageView);
        openPDF(imageView, position);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This cast assumes the root of custom_pdf_viewer is a LinearLayout.
        container.removeView((LinearLayout) object);
    }

    //for open pdf
    public void openPDF(ImageView imageView, int pagePosition) {
        if(pdfRenderer != null){
            // open page at the given position
            PdfRenderer.Page page = pdfRenderer.openPage(pagePosition);
            // create a bitmap the size of the screen
            Bitmap bitmap = Bitmap.createBitmap((int) DimensionHelper.getWidthOfScreen((Activity) mContext), (int) DimensionHelper.getHeightOfScreen((Activity) mContext), Bitmap.Config.ARGB_8888);
            // With no transform, the whole page is scaled to fill the bitmap, so it is stretched
            // to the screen's aspect ratio. PdfRenderer renders only into ARGB_8888 bitmaps.
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            imageView.setImageBitmap(bitmap);// display the pdf in image view
            // PdfRenderer allows one open page at a time, so closing here lets the next item open
            // its page.
            page.close();
        }
    }

}
