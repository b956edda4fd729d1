package gable.sto.adaarchitecture;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module; Glide's annotation processor builds GlideApp and its requests from it.
 */
@GlideModule
public final class ADAGlideModule extends AppGlideModule {
}
