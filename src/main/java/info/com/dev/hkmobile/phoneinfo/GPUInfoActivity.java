/*
 * Reads the GPU vendor, renderer, version and extension strings by briefly hosting a
 * GLSurfaceView, which needs a live GL context. onCreate adds the view to the root layout with a
 * renderer whose onSurfaceCreated runs on the GL thread and copies the four strings into fields.
 * It then posts to the UI thread to fill the labels and remove the view again. The other renderer
 * callbacks do nothing, so no frame is drawn.
 */
package info.com.dev.hkmobile.phoneinfo;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GPUInfoActivity extends AppCompatActivity {
    private static final String TAG = GPUInfoActivity.class.getSimpleName();
    private TextView vendorView, rendererView, versionView, extensionsView;
    /**
     * Written on the GL thread and read on the UI thread inside the runnable posted from
     * onSurfaceCreated.
     */
    private String vendorName, rendererName, versionName, extensionsName;
    private GLSurfaceView glView;
    private RelativeLayout rootLayout;

    private GLSurfaceView.Renderer glRenderer = new GLSurfaceView.Renderer() {

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
            Log.d(TAG, "gl renderer: " + gl.glGetString(GL10.GL_RENDERER));
            Log.d(TAG, "gl vendor: " + gl.glGetString(GL10.GL_VENDOR));
            Log.d(TAG, "gl version: " + gl.glGetString(GL10.GL_VERSION));
            Log.d(TAG, "gl extensions: " + gl.glGetString(GL10.GL_EXTENSIONS));
            vendorName = gl.glGetString(GL10.GL_VENDOR);
            extensionsName = gl.glGetString(GL10.GL_EXTENSIONS);
            versionName = gl.glGetString(GL10.GL_VERSION);
            rendererName = gl.glGetString(GL10.GL_RENDERER);

            // Label changes must happen on the UI thread, so the results are handed over through
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    vendorView.setText(vendorName);
                    rendererView.setText(rendererName);
                    versionView.setText(versionName);
                    extensionsView.setText(extensionsName);
                    rootLayout.removeView(glView);
                }
            });
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {

        }

        @Override
        public void onDrawFrame(GL10 gl) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gpuinfo);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        rootLayout = (RelativeLayout) findViewById(R.id.rlRoot);
        vendorView = (TextView) findViewById(R.id.tv_vendor);
        rendererView = (TextView) findViewById(R.id.tv_renderer);
        extensionsView = (TextView) findViewById(R.id.tv_extensions);
        versionView = (TextView) findViewById(R.id.tv_version);
        glView = new GLSurfaceView(this);
        // The renderer has to be set before the view is added. Its onSurfaceCreated fires only
        // after the view is attached and its surface exists.
        glView.setRenderer(glRenderer);
        rootLayout.addView(glView);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button

            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
