/*
 * The client-side model of the people picker dialog (PeoplePickerDialogRenderer): a dialog (dialog.js) that, when
 * shown, puts the focus in its first text field, the search bar's keywords.
 */
CAF.PeopleDialog = CAF.PeopleDialog || {};

CAF.PeopleDialog.Model = function (id) {
    CAF.Dialog.Model.call(this, id);
};

CAF.PeopleDialog.Model.prototype = Object.create(CAF.Dialog.Model.prototype);

CAF.PeopleDialog.Model.prototype.show = function () {
    CAF.Dialog.Model.prototype.show.call(this);
    var field = document.getElementById(this.id).querySelector("input[type=text]");
    if (field) {
        field.focus();
    }
};
