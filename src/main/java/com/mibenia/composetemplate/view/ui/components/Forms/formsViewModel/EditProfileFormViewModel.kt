/*
 * Holds the editable state of a profile form and keeps it in step with the current user. onAppear
 * fetches the user's data and copies it into the keyboard view models and the LiveData fields.
 * Edits then come back through the keyboard callbacks, the date pickers and the image pickers. A
 * MediatorLiveData compares six of those fields with the stored user values to drive isEdited.
 * Date changes and the why-you-started image are written to the current user straight away, while
 * the save path checks the username and bio keyboards and logs their text.
 */
package com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.mibenia.composetemplate.model.ParseObjectUtils
import com.mibenia.composetemplate.model.createParseFile
import com.mibenia.composetemplate.model.User.setBirthday
import com.mibenia.composetemplate.model.User.setSoberDate
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.model.User.ViewModel.updateKey
import com.mibenia.composetemplate.utility.SafePrint
import com.mibenia.composetemplate.utility.yesterday
import com.mibenia.composetemplate.view.ui.components.keyboards.keyboardViewModels.BioKeyboardViewModel
import com.mibenia.composetemplate.view.ui.components.keyboards.keyboardViewModels.DailySpendingKeyboardViewModel
import com.mibenia.composetemplate.view.ui.components.keyboards.keyboardViewModels.UsernameKeyboardViewModel

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EditProfileFormViewModel : FormViewModel() {

    companion object {
        /**
         * A single process-wide instance built directly rather than through a ViewModel provider,
         * so every caller of shared sees the same form state.
         */
        val shared: EditProfileFormViewModel = EditProfileFormViewModel()
    }

    //keyboard data
    val usernameKeyboardVM = UsernameKeyboardViewModel {newText ->
        _username.value = newText
    }

    val bioKeyboardVM = BioKeyboardViewModel {newText ->
        _bio.value = newText
    }

    /**
     * Turns the typed text into a whole number. Empty text gives 0; otherwise the text is trimmed
     * to the span from its first to its last digit, dot or comma, commas are dropped, and the rest
     * is read as an Int or else truncated from a Double. For "$1,234.50/day" the span is
     * "1,234.50", which becomes "1234.50" and then 1234. Text with no digits, or text like
     * "1.2.3", ends up as 0.
     */
    val dailySpendingVM = DailySpendingKeyboardViewModel{newText ->

        _dailySpending.value = if (newText.isEmpty()) {
            0
        } else {
            // keep only the span from the first to the last digit/separator
            val validString = run {
                var partialValidString = ""
                // Scanning from the end finds the last kept character and cuts off any trailing
                // unit or symbol; if none is found the result stays empty.
                for (i in newText.length - 1 downTo 0) {
                    val char = newText[i]
                    if (char.isDigit() || char == '.' || char == ',') {
                        partialValidString = newText.substring(0, i + 1)
                        break
                    }
                }
                var finalValidString = ""
                // Scanning from the start drops a leading currency sign or other prefix from the
                // already right-trimmed text.
                for (i in partialValidString.indices) {
                    val char = partialValidString[i]
                    if (char.isDigit() || char == '.' || char == ',') {
                        finalValidString = partialValidString.substring(i)
                        break
                    }
                }
                finalValidString
            }
            validString.replace(",", "").let { it.toIntOrNull() ?: it.toDoubleOrNull()?.toInt() } ?: 0
        }

    }

    /**
     * closeDatePicker clears this flag and the birthday flag together.
     */
    private val _isSoberDatePickerVisible = MutableLiveData<Boolean>(false)
    val isSoberDatePickerVisible: LiveData<Boolean> = _isSoberDatePickerVisible

    private val _isBirthdayPickerVisible = MutableLiveData<Boolean>(false)
    val isBirthdayPickerVisible: LiveData<Boolean> = _isBirthdayPickerVisible

    private val _username = MutableLiveData<String>()
    val username: LiveData<String> = _username

    private val _bio = MutableLiveData<String>()
    val bio: LiveData<String> = _bio

    private val _soberDate = MutableLiveData<Date>()
    val soberDate: LiveData<Date> = _soberDate

    private val _birthday = MutableLiveData<Date>()
    val birthday: LiveData<Date> = _birthday

    private val _profileImage = MutableLiveData<String>()
    val profileImage: LiveData<String> = _profileImage

    private  var _whyYouStartedImage = MutableLiveData<String>()
    val whyYouStartedURI = mutableStateOf<Uri?>(null)
    val whyYouStartedImage: LiveData<String> = _whyYouStartedImage
    private val _dailySpending = MutableLiveData<Int>()
    val dailySpending: LiveData<Int> = _dailySpending

    private val _currencyType = MutableLiveData<String>()
    val currencyType: LiveData<String> = _currencyType

    /**
     * Backed by Compose state, so composables that read saving recompose when it changes.
     */
    private val savingState = mutableStateOf<Boolean>(false)
    var saving: Boolean
        get() {return savingState.value}
        set(value) { savingState.value = value}

    /**
     * One-shot listener: setBirthday and setSoberDate call it with the new date and then reset it
     * to a no-op, so a caller must set it again before each pick.
     */
    var onDateChanged: ((Date) -> Unit) = {}

    private val _isEdited = MediatorLiveData<Boolean>(false)
    val isEdited: LiveData<Boolean> = _isEdited

    /**
     * Names of fields whose current value differs from the stored user value; isEdited is true
     * exactly when this set is non-empty.
     */
    private val editedFields = mutableSetOf<String>()

    private fun markEdited(field: String, edited: Boolean) {
        if (edited) editedFields.add(field) else editedFields.remove(field)
        _isEdited.value = editedFields.isNotEmpty()
    }

    /**
     * Each source compares the new value with the user's value, or with the same fallback used
     * when the form is filled, so a field set back to its original value is removed from
     * editedFields again. As with any MediatorLiveData, these callbacks run only while isEdited
     * has an active observer.
     */
    init {_isEdited.addSource(_soberDate) { date ->
        markEdited("soberDate", (UserViewModel.current()?.sobrietyDate ?: Date().yesterday()) != date)
    }
        _isEdited.addSource(_profileImage) { profileImage ->
            markEdited("profileImage", (UserViewModel.current()?.imageUrl ?: "https://ui-avatars.com/api/?size=500&background=random&name=NA") != profileImage)
        }
        _isEdited.addSource(_username){ name ->
            markEdited("username", (UserViewModel.current()?.username ?: "") != name)
        }
        _isEdited.addSource(_bio){ bio ->
            markEdited("bio", (UserViewModel.current()?.bio ?: "") != bio)
        }
        _isEdited.addSource(_dailySpending){spending ->
            markEdited("dailySpending", (UserViewModel.current()?.dailySpend ?: 0) != spending)
        }
        _isEdited.addSource(_currencyType){ currencyType ->
            markEdited("currencyType", (UserViewModel.current()?.currencyType ?: "") != currencyType)
        }
    }

    fun onAppear(){
        initialzeWithCurrentUserPropertes()
    }

    fun onSaveButtonClicked(){
        saveUser()
    }

    fun saveUser(){

        // Nothing is written to the user here; a valid username and bio are logged.
        if (usernameKeyboardVM.isValid() && bioKeyboardVM.isValid()){
            SafePrint("Username: ${usernameKeyboardVM.text.value}")
            SafePrint("Bio: ${bioKeyboardVM.text.value}")

        }
    }

    fun initialzeWithCurrentUserPropertes(){
        // The user fetch starts off the main thread, and the results are posted back to
        // Dispatchers.Main because LiveData.value may only be set on the main thread.
        viewModelScope.launch(Dispatchers.Default) {

            // With no current user nothing is loaded and the fields keep their previous values.
            UserViewModel.current()?.let {user ->
                user.fetchData {
                    viewModelScope.launch(Dispatchers.Main) {
                        usernameKeyboardVM.text.value = UserViewModel.current()?.username ?: ""
                        bioKeyboardVM.text.value = UserViewModel.current()?.bio ?: ""
                        dailySpendingVM.text.value = UserViewModel.current()?.dailySpend.toString()
                        _isSoberDatePickerVisible.value = false
                        // These fallbacks match the ones compared in the init block, so a freshly
                        // loaded user without these values does not mark the form as edited.
                        _soberDate.value = UserViewModel.current()?.sobrietyDate ?: Date().yesterday()
                        _profileImage.value = UserViewModel.current()?.imageUrl ?: "https://ui-avatars.com/api/?size=500&background=random&name=NA"
                        _username.value = UserViewModel.current()?.username ?: ""
                        _bio.value = UserViewModel.current()?.bio ?: ""
                        _dailySpending.value = UserViewModel.current()?.dailySpend ?: 0
                        _currencyType.value = UserViewModel.current()?.currencyType
                        _birthday.value = UserViewModel.current()?.birthday
                        _whyYouStartedImage.value = UserViewModel.current()?.whyYouStartedImage
                    }
                }
            }

        }
    }

    fun openSoberDatePicker(){
        _isSoberDatePickerVisible.value = true
    }

    fun openBirthdayPicker(){
        _isBirthdayPickerVisible.value = true
    }

    fun closeDatePicker(){
        _isSoberDatePickerVisible.value = false
        _isBirthdayPickerVisible.value = false
    }

    /**
     * Both pickers are closed before the date is applied, whichever one was open.
     */
    fun setDate(date: Long?, isBirthday: Boolean){
        closeDatePicker()
        if (isBirthday) setBirthday(date)
        else setSoberDate(date)
    }

    /**
     * A null date clears the form field but leaves the user untouched and keeps onDateChanged
     * pending; a real date is written both to the user's data object and to its birthday property.
     */
    private fun setBirthday(date: Long?){
        _birthday.value = date?.let { Date(it) }
        date?.let {date ->
            UserViewModel.current()?.data?.setBirthday(Date(date))
            UserViewModel.current()?.birthday = Date(date)
            onDateChanged(Date(date))
            onDateChanged = {}
        }

    }

    /**
     * Works like setBirthday, and it also passes the new date to the user's soberTimeViewModel
     * through updateDate.
     */
    private fun setSoberDate(date: Long?){
        _soberDate.value = date?.let { Date(it) }
        date?.let {date ->
            UserViewModel.current()?.data?.setSoberDate(Date(date))
            UserViewModel.current()?.sobrietyDate = Date(date)
            UserViewModel.current()?.soberTimeViewModel?.updateDate(Date(date))
            onDateChanged(Date(date))
            onDateChanged = {}
        }
    }

    /**
     * Only the form value changes here; isEdited turns true once the URI string differs from the
     * user's image URL.
     */
    fun newProfileImagePicked(uri: Uri) {
        _profileImage.value = uri.toString()

    }

    /**
     * whyYouStartedURI takes the local URI at once, while whyYouStartedImage changes only after
     * the upload and the key update succeed.
     */
    fun newWhyYouStartedImagePicked(uri: Uri, context: Context) {
        whyYouStartedURI.value = uri
        changeWhyYouStartedImage(uri.toString(), context)
        SafePrint("set new why you started image")
    }

    private fun changeWhyYouStartedImage(uri: String, context: Context) {

        // A null file from createParseFile skips the update without any message. On an updateKey
        // error the stored URL stays as it was, while whyYouStartedURI already holds the new local
        // URI.
        ParseObjectUtils.createParseFile(Uri.parse(uri) , context) { imageFile ->
            imageFile?.let { file ->
                UserViewModel.current()?.updateKey("whyYouStartedImage", file) { e ->
                    if (e != null) {
                        println("Error updating why you started image")
                    } else {
                        println("Why you started image updated")
                        // viewModelScope runs on the main dispatcher, so the value is set on the
                        // main thread even when the callback arrives on another thread.
                        viewModelScope.launch {
                            _whyYouStartedImage.value = file.url
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the number directly and skips the text parsing done in dailySpendingVM.
     */
    fun changingDailySpending(spending: Int){
        _dailySpending.value = spending
    }

    /**
     * A change here is tracked by isEdited against the user's currencyType.
     */
    fun pickCurrencyType(currencyType: String){
        _currencyType.value = currencyType
    }

}
