/*
 * Holds the state behind composing a post: the text from postKeyboardViewModel, the image in
 * imageFormViewModel, an upload progress value and two modal sheets. captureImage puts a rendered
 * bitmap into the image form, and saveImage uploads it as a ParseFile, caching the file and its
 * aspect ratio in parseFile. onCommentSent runs prepareToSavePost on the IO dispatcher, which
 * reuses that cached file or uploads first, after which savePost creates the Post and hands the
 * result or error to the caller. onGiveSupportAppear starts the upload early and loads a post for
 * support, and Compose-facing values are written from viewModelScope launches.
 */
package com.mibenia.composetemplate.model.Post.ViewModel

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.mibenia.composetemplate.model.Photos.ViewModel.PhotoListViewModel
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.Post.createPost
import com.mibenia.composetemplate.model.Post.getPostForSupport
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.getAspectRatio
import com.mibenia.composetemplate.model.parseFile
import com.mibenia.composetemplate.model.saveWithProgress
import com.mibenia.composetemplate.utility.Print
import com.mibenia.composetemplate.utility.SafePrint
import com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel.ImageFormViewModel
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel
import com.mibenia.composetemplate.view.ui.components.keyboards.keyboardViewModels.PostKeyboardViewModel
import com.mibenia.composetemplate.view.ui.navigation.MenuNavigationItem
import com.mibenia.composetemplate.view.ui.navigation.navigateOnMainThread
import com.parse.ParseException
import com.parse.ParseFile
import dev.shreyaspatil.capturable.controller.CaptureController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CreatePostViewModel: ViewModel(){

    companion object {
        /**
         * One instance is created when the companion is first touched and is held in Compose
         * state, so screens reading it recompose if it is replaced.
         */
        var shared: MutableState<CreatePostViewModel> = mutableStateOf(CreatePostViewModel())
    }


    /**
     * Pairs an uploaded file with the width-to-height figure computed from the bitmap it came
     * from.
     */
    class SaveAbleImage(
        val parseFile: ParseFile,
        val aspectRatio: Double
    )

    /**
     * Set only by a successful upload in saveImage, and while it is set prepareToSavePost skips
     * uploading again.
     */
    var parseFile:  SaveAbleImage? = null

    val imageFormViewModel = ImageFormViewModel()

    val photoPickerViewModel = PhotoListViewModel.shared

    val postKeyboardViewModel =
        PostKeyboardViewModel()

    /**
     * Filled by loadFirstPostForSupport, and stays null until its callback arrives.
     */
    var firstPostForSupport: MutableState<Post?> = mutableStateOf(null)


    private fun loadFirstPostForSupport(){
        isLoading.value = true

        Post.getPostForSupport { post ->
            viewModelScope.launch {
                isLoading.value = false
                firstPostForSupport.value = post
            }
        }
    }

    var giveSupportModalViewModel = ModalViewModel()

    /**
     * Holds a fraction from 0 to 1 derived from the upload percentage in saveImage.
     */
    var imageSaveProgress: MutableState<Float> = mutableStateOf(0f)

    fun onCommentSent(
        navController: NavController,
        callback: ((Post?, ParseException?) -> Unit)?
    ) {
        SafePrint("On comment sent in create post viewmodel")

        // The callback is invoked only if prepareToSavePost reaches a result, so with no signed-in
        // user or no bitmap the caller is never called back.
        prepareToSavePost(navController){ post, error ->
            if(error == null){
                SafePrint("Post saved successfully")
            }else{
                SafePrint("Error saving post: $error")
            }

            if(callback != null){
                callback(post, error)
            }
        }
    }

    fun captureImage(scope: CoroutineScope, captureController: CaptureController, callback: (()-> Unit)? = null)
    {
        // The capture runs in the caller's scope, so cancelling that scope abandons the capture.
        scope.launch {
            try {
                val bitmap = captureController.captureAsync(Bitmap.Config.ARGB_8888).await()

                // The bitmap is stored from viewModelScope so the form's state changes on the main
                // thread.
                viewModelScope.launch {
                    imageFormViewModel.setImage(bitmap)
                    if(callback != null) {
                        callback()
                    }
                }
            } catch (e: Throwable) {
                // Any failure still calls back, so a waiting caller is always released, but the
                // image form keeps its previous bitmap.
                if(callback != null) {
                    callback()
                }
            }
        }
    }

    /// Save post to db and return callback with post object and error if any
    private fun prepareToSavePost(
        navController: NavController,
        callback: ((Post?, ParseException?) -> Unit)? = null
    ) {
        // The text is read when this coroutine runs, not when the send was tapped.
        viewModelScope.launch(Dispatchers.IO) {

            val currentUser = User.current()

            // No user means no callback and no upload.
            if(currentUser == null){
                return@launch
            }

            val content = postKeyboardViewModel.text.value

            if(parseFile != null){
                SafePrint("Image already saved in prepare to save post ${parseFile?.parseFile?.url}")
                savePost(currentUser, content, parseFile, callback)
                return@launch
            }else{
                // The upload path turns a null result into a ParseException with OTHER_CAUSE so
                // the caller sees an error instead of silence.
                saveImage(){ parseFile ->
                    if(parseFile == null){
                        callback?.invoke(null, ParseException(ParseException.OTHER_CAUSE, "Image could not be saved"))
                        return@saveImage
                    }
                    savePost(currentUser, content, parseFile, callback)
                }
            }

        }
    }

    var isLoading: MutableState<Boolean> = mutableStateOf(false)

    private fun savePost(
        user: User,
        content: String,
        file: SaveAbleImage? = null,
        callback: ((Post?, ParseException?) -> Unit)?
    ) {
        // The post is built from the stored property, and when it is null this returns without
        // invoking the callback.
        val parseFile = this.parseFile

        if(parseFile == null){
            SafePrint("Error saving post, no image found")
            return
        }

        // createPost receives the SaveAbleImage wrapper, so both the file and its aspect ratio
        // reach the post.
        Post.createPost(content, parseFile){ post, error ->
            if(error == null){
                SafePrint("Post created successfully", listOf(
                    Print.DebugTags.WRITE_POST))
            }else{
                SafePrint("Error creating post: $error", listOf(
                    Print.DebugTags.WRITE_POST))
            }
            if(callback != null) {
                callback(post, error)
            }
        }

    }


    var postToSupportModal = ModalViewModel()

    fun saveImage(callback:((SaveAbleImage?) -> Unit)? = null){

        // The bitmap captured here is what the aspect ratio is computed from after the upload, and
        // with no bitmap the callback is never invoked.
        val imageBitmap = imageFormViewModel.bitmap.value ?: return

        // A failed upload logs and calls back with null, so the post save chained from
        // prepareToSavePost does not run.
        imageFormViewModel.bitmap.value?.let { bitmap ->
            bitmap.parseFile().saveWithProgress(
                  {progress ->
                    val progressInt = progress.toInt()

                      viewModelScope.launch {
                          // The progress value is truncated to a whole percentage and then scaled,
                          // so 42.7 becomes 42 and then 0.42.
                          imageSaveProgress.value = progressInt.toFloat() / 100f
                          SafePrint("saving image progress: $progressInt", listOf(
                              Print.DebugTags.WRITE_POST))
                      }

                },
                {file, error ->
                    if(error == null){

                        SafePrint("Image saved successfully ${file?.url}", listOf(
                            Print.DebugTags.WRITE_POST))

                        // A success with a null file leaves parseFile as it was, and the callback
                        // then receives that earlier value, possibly null.
                        if(file != null) {
                            this.parseFile = SaveAbleImage(file, getAspectRatio(imageBitmap))
                        }
                        if (callback != null) {
                            callback(this.parseFile)
                        }
                    }
                    else{
                        SafePrint("Error saving image: $error", listOf(
                            Print.DebugTags.WRITE_POST))
                        if (callback != null) {
                            callback(null)
                        }
                    }
                })
        }

    }


    fun onAppear() {
        photoPickerViewModel.onAppear()
    }

    fun onGiveSupportAppear(){
        // The upload starts here, before the user sends, so a later send can find parseFile
        // already set.
        loadFirstPostForSupport()

        saveImage()
    }


    fun onImagePreviewTapped(navController: NavController
    ){

        // The route name comes from the enum constant's name.
        viewModelScope.launch(Dispatchers.Main) {
            navigateOnMainThread(
                navController = navController,
                route = MenuNavigationItem.CreateImagePost.name
            )
        }


    }

    fun onContinueWithDraftTapped(){
        println("On continue with draft tapped")
        giveSupportModalViewModel.showSheet()
    }

    fun onGiveSupportTapped(){
        println("On give support tapped")
        postToSupportModal.showSheet()

    }

    /**
     * Returns null when there is no signed-in user or no bitmap, but an empty text still yields a
     * draft.
     */
    fun previewViewModel(): PostPreviewViewModel.Draft?
    {
        val currentUser = User.current()

        if(currentUser == null){
            return null
        }
        val content = postKeyboardViewModel.text.value


        val bitmap = imageFormViewModel.bitmap.value

        if (bitmap == null) {
            return null
        }


        return PostPreviewViewModel.Draft(
            user = currentUser,
            content = content,
            imageBitmap = bitmap
        )
    }

}
