/*
 * Reports the back and front cameras' focus modes and largest picture dimensions, plus whether the
 * device has a camera flash. onCreate binds the views, fills in the flash answer at once and
 * starts CameraInfoTask. The task shows a progress dialog and opens each camera in the background
 * to read its parameters. Back on the UI thread it dismisses the dialog and writes the results.
 * Sizes travel back through the activity fields, focus modes through the task's own fields.
 */
package info.com.dev.hkmobile.phoneinfo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Defaults stay when a camera cannot be opened or lists no sizes, so the view then reads an
     * empty megapixel value followed by (No support x No support).
     */
    private String backMaxWidth = "No support", backMaxHeight = "No support", frontMaxWidth = "No support", frontMaxHeight = "No support",
            backMegapixels = "", frontMegapixels = "";
    private TextView backFocusModeView, frontFocusView, flashView, backResolutionView, frontCameraView;
    /**
     * Created in onPreExecute and dismissed in showResults; both run on the UI thread.
     */
    private ProgressDialog progressDialog;

    private boolean hasFlash(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public void initViews() {
        frontCameraView = (TextView) findViewById(R.id.tv_front_camera);
        backResolutionView = (TextView) findViewById(R.id.tv_back_resolution);
        frontFocusView = (TextView) findViewById(R.id.tv_front_focus);
        backFocusModeView = (TextView) findViewById(R.id.tv_back_focus_mode);
        flashView = (TextView) findViewById(R.id.tv_flash);
        String flashAnswer = hasFlash(CameraActivity.this) ? "Available" : "Not supported";
        flashView.setText(flashAnswer);
        new CameraInfoTask().execute(new Void[0]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        initViews();
    }


    private class CameraInfoTask extends AsyncTask {
        String backFocusModes = "";
        String frontFocusModes = "";

        //Gets supported focus modes in back camera then appends to stringbuilder using local variable (camera and parameters)
        private String queryBackFocusModes() {
            StringBuilder backFocuses = new StringBuilder();

            try {
                // Id 0 is opened here only after loadPictureSizes has released it; Camera.open
                // throws while the same camera is held, and the catch would swallow that, leaving
                // an empty result.
                Camera camera = Camera.open(0);
                Camera.Parameters params = camera.getParameters();

                params.getSupportedPictureSizes();

                List<String> supportedFocusModes = params.getSupportedFocusModes();

                for (String focusMode : supportedFocusModes) {
                    backFocuses.append(focusMode).append(", ");
                }


                camera.release();

            } catch (Exception e) {
                //Do nothing
            }

            String result = backFocuses.toString();

            // Strips the trailing separator: auto, macro, becomes auto, macro; an empty builder,
            // from no modes or a failed open, gives an empty string.
            if (result.length() > 2) {
                result = result.substring(0, result.length() - 2);
            } else {
                result = "";
            }

            return result;
        }
        //Gets supported focus modes in front camera then appends to stringbuilder using local variable (camera and parameters)
        private String queryFrontFocusModes() {
            StringBuilder frontFocuses = new StringBuilder();

            try {
                // On a device without camera id 1 the open throws, the catch swallows it, and the
                // front result stays empty.
                Camera camera = Camera.open(1);
                Camera.Parameters params = camera.getParameters();

                params.getSupportedPictureSizes();

                List<String> supportedFocusModes = params.getSupportedFocusModes();

                for (String focusMode : supportedFocusModes) {
                    frontFocuses.append(focusMode).append(", ");
                }


                camera.release();

            } catch (Exception e) {
                //Do Nothing
            }

            String result = frontFocuses.toString();

            if (result.length() > 2) {
                result = result.substring(0, result.length() - 2);
            } else {
                result = "";
            }

            return result;
        }

        /**
         * Runs on the worker thread; the three steps run one after another, so only one camera is
         * open at a time.
         */
        protected Void runInBackground(Void... params) {
            //Loading the maximum picture sizes of both cameras
            loadPictureSizes();
            //Storing the focus modes of both cameras
            backFocusModes = queryBackFocusModes();
            frontFocusModes = queryFrontFocusModes();

            return null;
        }

        public void loadPictureSizes() {
            List<Integer> wid = new ArrayList<>();
            List<Integer> het = new ArrayList<>();

            //Gets the back camera sizes then puts width and height values respectively
            try {
                Camera camera = Camera.open(0);
                Camera.Parameters params = camera.getParameters();
                List<Camera.Size> backSizes = params.getSupportedPictureSizes();
                Camera.Size size;

                for (int i = 0; i < backSizes.size(); i++) {
                    size = backSizes.get(i);

                    wid.add(size.width);
                    het.add(size.height);

                    System.out.println("BACK PictureSize Supported Size: " + size.width + "height : " + size.height);
                }

                // Width and height maxima are taken separately over all listed sizes, so the pair
                // shown need not be one of the listed sizes.
                if (wid.size() != 0 && het.size() != 0) {
                    System.out.println("Back max W :" + String.valueOf(Collections.max(wid)));
                    System.out.println("Back max H :" + String.valueOf(Collections.max(het)));
                    // Integer division in this log line drops the fraction: 1280 x 960 prints 1.
                    System.out.println("Back Megapixel :" + Collections.max(het) * Collections.max(wid) / 1000000);

                    backMaxHeight = String.valueOf(Collections.max(het));
                    backMaxWidth = String.valueOf(Collections.max(wid));
                    // Example: max height 3000 and max width 4000 give 12000000 / 1.0E06 = 12.0.
                    backMegapixels = String.valueOf(Collections.max(het) * Collections.max(wid) / 1.0E06);
                }

                camera.release();
                // Cleared so the front camera's maxima come only from its own sizes.
                wid.clear();
                het.clear();

            } catch (Exception e) {

            }

            //Gets the front camera size
            try {
                Camera camera = Camera.open(1);
                Camera.Parameters params = camera.getParameters();
                List<Camera.Size> frontSizes = params.getSupportedPictureSizes();
                Camera.Size size;

                for (int i = 0; i < frontSizes.size(); i++) {
                    size = frontSizes.get(i);
                    wid.add(size.width);
                    het.add(size.height);
                    System.out.println("FRONT PictureSize Supported Size: " + size.width + "height : " + size.height);
                }
                if (wid.size() != 0 && het.size() != 0) {
                    System.out.println("FRONT max W :" + String.valueOf(Collections.max(wid)));
                    System.out.println("FRONT max H :" + String.valueOf(Collections.max(het)));
                    System.out.println("FRONT Megapixel :" + Collections.max(het) * Collections.max(wid) / 1000000);

                    frontMaxHeight = String.valueOf(Collections.max(het));
                    frontMaxWidth = String.valueOf(Collections.max(wid));
                    // Same computation as for the back camera: for example 2592 × 1944 gives
                    // 5038848 / 1.0E06 = 5.038848.
                    frontMegapixels = String.valueOf(Collections.max(het) * Collections.max(wid) / 1.0E06);
                }
                camera.release();

            } catch (Exception e) {

            }
        }

        protected void showResults(Void result) {

            // Runs on the UI thread only after runInBackground has returned, so the fields it
            // reads are already written.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (backFocusModes != null) {
                backFocusModeView.setText(backFocusModes);
            }

            if (frontFocusModes != null) {
                frontFocusView.setText(frontFocusModes);
            }

            // Example output: 12.0 Mpx on one line and (4000 x 3000) on the next.
            backResolutionView.setText(backMegapixels + " Mpx\n" + "(" + backMaxWidth + " x " + backMaxHeight + ")");
            frontCameraView.setText(frontMegapixels + " Mpx\n" + "(" + frontMaxWidth + " x " + frontMaxHeight + ")");
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return runInBackground((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // runInBackground always returns null, and null casts to Void without error.
            showResults((Void) o);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so progressDialog exists by the
            // time showResults checks it.
            progressDialog = new ProgressDialog(CameraActivity.this);
            progressDialog.setMessage("Loading data...");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }
    }
}
