/*
 * The client-side model of a modal dialog (ModalDialogRenderer): new CAF.Dialog.Model(clientId) registers the dialog;
 * CAF.model(clientId).show() and hide() open and close it. The hidden field clientId:open tells the server whether
 * it is open.
 */
var CAF = window.CAF || {};
window.CAF = CAF;

CAF.models = CAF.models || {};

CAF.model = function (id) {
    return CAF.models[id];
};

CAF.Dialog = CAF.Dialog || {};

CAF.Dialog.Model = function (id) {
    this.id = id;
    CAF.models[id] = this;
};

CAF.Dialog.Model.prototype.setOpen = function (open) {
    document.getElementById(this.id).style.display = open ? "" : "none";
    document.getElementById(this.id + ":open").value = open ? "true" : "";
};

CAF.Dialog.Model.prototype.show = function () {
    this.setOpen(true);
};

CAF.Dialog.Model.prototype.hide = function () {
    this.setOpen(false);
};
