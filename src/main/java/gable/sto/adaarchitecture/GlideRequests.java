/*
 * Makes every request-building method return GlideRequest, and the option-setting methods return
 * GlideRequests, instead of Glide's base types, so chained calls keep the methods declared on
 * these subclasses. Each typed request starts in as(). The inherited asBitmap, asDrawable, load
 * and download methods build their requests through it, which is why the downcasts in the
 * overrides hold at run time. Default options passed in always reach RequestManager as a
 * GlideOptions instance, because setRequestOptions wraps any other kind.
 */
package gable.sto.adaarchitecture;

import android.content.Context;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequests extends com.bumptech.glide.RequestManager {

  /**
   * Takes the same four arguments as RequestManager and adds no fields, so it can be built
   * anywhere a RequestManager would be.
   */
  public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @NonNull
  @Override
  public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
    // Returning a GlideRequest here, rather than a plain RequestBuilder, is what lets the casts in
    // asBitmap, asGif, load and the other overrides below succeed.
    return new GlideRequest<ResourceType>(glide, this, resourceClass, context);
  }

  @NonNull
  @Override
  public GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
    // The superclass returns this same instance, so the cast only restates the type for chaining.
    return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
  }

  @NonNull
  @Override
  public GlideRequests setDefaultRequestOptions(
      @NonNull RequestOptions requestOptions) {
    // Unlike applyDefaultRequestOptions, this replaces the stored defaults instead of merging into
    // them. Both paths end in setRequestOptions below.
    return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<android.graphics.Bitmap> asBitmap() {
    // The base method builds the request through as(Bitmap.class), so the object really is a
    // GlideRequest.
    return (GlideRequest<android.graphics.Bitmap>) super.asBitmap();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<com.bumptech.glide.load.resource.gif.GifDrawable> asGif() {
    return (GlideRequest<com.bumptech.glide.load.resource.gif.GifDrawable>) super.asGif();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<android.graphics.drawable.Drawable> asDrawable() {
    return (GlideRequest<android.graphics.drawable.Drawable>) super.asDrawable();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<android.graphics.drawable.Drawable> load(
      @Nullable android.graphics.Bitmap bitmap) {
    // Every load overload yields a Drawable request. A Bitmap, resource id or byte array therefore
    // comes back wrapped as a Drawable, not as its own type.
    return (GlideRequest<android.graphics.drawable.Drawable>) super.load(bitmap);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<android.graphics.drawable.Drawable> load(
      @Nullable android.graphics.drawable.Drawable drawable) {
    return (GlideRequest<android.graphics.drawable.Drawable>) super.load(drawable);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<android.graphics.drawable.Drawable> load(@Nullable java.lang.String string) {
    return (GlideRequest<android.graphics.drawable.Drawable>) super.load(string);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<android.graphics.drawable.Drawable> load(@Nullable android.net.Uri uri) {
    return (GlideRequest<android.graphics.drawable.Drawable>) super.load(uri);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<android.graphics.drawable.Drawable> load(@Nullable java.io.File file) {
    return (GlideRequest<android.graphics.drawable.Drawable>) super.load(file);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<android.graphics.drawable.Drawable> load(
      @RawRes @DrawableRes @Nullable java.lang.Integer resourceId) {
    return (GlideRequest<android.graphics.drawable.Drawable>) super.load(resourceId);
  }

  @NonNull
  @Override
  @CheckResult
  @Deprecated
  public GlideRequest<android.graphics.drawable.Drawable> load(@Nullable java.net.URL url) {
    return (GlideRequest<android.graphics.drawable.Drawable>) super.load(url);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<android.graphics.drawable.Drawable> load(
      @Nullable byte[] model) {
    return (GlideRequest<android.graphics.drawable.Drawable>) super.load(model);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<android.graphics.drawable.Drawable> load(
      @Nullable java.lang.Object model) {
    // Catch-all for models with no typed overload. Java picks the overload at compile time, so a
    // String held in an Object variable lands here.
    return (GlideRequest<android.graphics.drawable.Drawable>) super.load(model);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<java.io.File> downloadOnly() {
    // The download methods and asFile produce GlideRequest<File>, built through as(File.class)
    // like the others.
    return (GlideRequest<java.io.File>) super.downloadOnly();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<java.io.File> download(@Nullable java.lang.Object model) {
    return (GlideRequest<java.io.File>) super.download(model);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<java.io.File> asFile() {
    return (GlideRequest<java.io.File>) super.asFile();
  }

  @Override
  protected void setRequestOptions(@NonNull RequestOptions toSet) {
    // Options that are already GlideOptions are stored unchanged. Any other RequestOptions have
    // their settings applied onto a fresh GlideOptions first, so the stored options always have
    // that type.
    if (toSet instanceof GlideOptions) {
      super.setRequestOptions(toSet);
    } else {
      super.setRequestOptions(new GlideOptions().apply(toSet));
    }
  }
}
