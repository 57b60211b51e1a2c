/*
 * Finds the first back-facing camera through the Camera2 CameraManager and lists its JPEG output
 * sizes as CameraSize values. The path runs from the manager to the back camera id to the stream
 * configuration map. getSupportedPictureSizes turns the null from the nullable variant into an
 * empty list. Failures along the way are logged and returned as null or an empty list rather than
 * thrown.
 */
package ru.pelraro.android.optimum.core.prefs

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager

import ru.pelraro.android.optimum.core.log.Logger

class CameraUtils {
    companion object {
        private const val TAG = "CameraUtils"

        @JvmStatic
        fun getSupportedPictureSizes(context: Context): List<CameraSize> {
            return getSupportedPictureSizesNullableList(context) ?: emptyList()
        }

        @JvmStatic
        fun getSupportedPictureSizesNullableList(context: Context): List<CameraSize>? {
            try {
                val cameraManager = getCameraManager(context)
                if (cameraManager == null) {
                    Logger.warn(TAG, "CameraManager is null")
                    return null
                }

                val backCameraId = getBackCameraId(cameraManager)
                if (backCameraId == null) {
                    Logger.warn(TAG, "Couldn't find back camera")
                    return null
                }

                val characteristics = cameraManager.getCameraCharacteristics(backCameraId)
                val configurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                if (configurationMap == null) {
                    Logger.warn(TAG, "Got null configuration of camera sizes")
                    return emptyList()
                }

                // Only JPEG sizes are listed, in the order the configuration map returns them.
                val sizes = configurationMap.getOutputSizes(ImageFormat.JPEG)
                return sizes.map { size -> CameraSize(size.width, size.height) }
            } catch (e: Exception) {
                Logger.error(TAG, ERROR_MSG, e)
                return emptyList()
            }
        }

        @JvmStatic
        fun getBackCameraId(context: Context): String? {
            val cameraManager = getCameraManager(context)
            if (cameraManager == null) {
                Logger.warn(TAG, "CameraManager by context is null")
                return null
            }

            return getBackCameraId(cameraManager)
        }

        @JvmStatic
        fun getBackCameraId(cameraManager: CameraManager): String? {
            try {
                cameraManager.cameraIdList.forEach { id ->
                    val isBack = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK
                    if (isBack) {
                        return id
                    }
                }
            } catch (e: Exception) {
                Logger.error(TAG, "Error accessing Camera2", e)
            }

            return null
        }

        @JvmStatic
        fun getCameraManager(context: Context): CameraManager? {
            return try {
                // The as? cast yields null, not a cast error, when the service is absent or is not
                // a CameraManager.
                context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
            } catch (e: Exception) {
                Logger.error(TAG, "Error accessing CameraManager", e)
                null
            }
        }

        private const val ERROR_MSG = "Error accessing Camera2 API"
    }
}
