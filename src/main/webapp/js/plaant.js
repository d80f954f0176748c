/*
 * Functions called by the HTML of the web client (the pages and the HTML written by the
 * com.ixnovia.plaant.www classes). Every page holds one form named "data" posting to "plaant",
 * with hidden inputs "action" and "deskName".
 */

var selectedTreeItem = null;
var selectedIsFolder = false;

/* sets the action and submits the page's form */
function actionCall(action) {
    var f = document.data;
    setParameter('action', action);
    f.submit();
    f.target = '';
}

/* sets a parameter of the page's form, adding a hidden input when there is none */
function setParameter(name, value) {
    var f = document.data;
    var el = f.elements[name];
    if (!el) {
        el = document.createElement('input');
        el.type = 'hidden';
        el.name = name;
        f.appendChild(el);
    }
    el.value = value;
}

function showLoad() {
    var el = document.getElementById('loading');
    if (el) el.style.display = 'block';
    return true;
}

function hideLoad() {
    var el = document.getElementById('loading');
    if (el) el.style.display = 'none';
    return true;
}

/* image controls have one picture only */
function switchImage(id) {
}

/* the next submit or link opens in the dialog window */
function openModalWindow() {
    var w = window.open('', 'plaantModalWindow', 'width=760,height=560,resizable=yes,scrollbars=yes');
    if (w) w.focus();
    return true;
}

function setTarget2Modal() {
    document.data.target = 'plaantModalWindow';
}

/* a form field was edited; submitOnChange fields send the form at once */
function fieldChanged(field, submitOnChange, validation) {
    if (validation && validation.isNotNull == 'true' && field.value == '') {
        alert(typeof langMandatoryField != 'undefined' ? langMandatoryField : 'Mandatory field');
        return false;
    }
    if (submitOnChange) {
        setParameter('submitFieldName', field.name);
        actionCall('deskFormSubmitByField');
    }
    return true;
}

/* the first click in a tree remembers the item; Add moves it into the list "entryList" */
function handleTreeSelection(el, text, name, type, info) {
    if (selectedTreeItem && selectedTreeItem.el) selectedTreeItem.el.className = 'treeItem';
    el.className = 'treeItemSelected';
    selectedTreeItem = {el: el, text: text, name: name, type: type};
    var f = document.data;
    if (f && f.viewPath) f.viewPath.value = name;
    if (f && f.viewName && !selectedIsFolder) f.viewName.value = text;
}

function setFolder(isFolder) {
    selectedIsFolder = isFolder;
    if (document.data && document.data.treeFolder) document.data.treeFolder.value = isFolder ? 'true' : 'false';
}

function toggle(id) {
    var el = document.getElementById(id);
    if (!el) return null;
    var shown = el.style.display ? el.style.display != 'none' : el.className.indexOf('treeBranch') == -1;
    el.style.display = shown ? 'none' : 'block';
    return el;
}

function showTreeBranchClassics(id) {
    toggle(id);
}

function swapTreeFolder(id) {
    var img = document.getElementById(id);
    if (!img) return;
    if (img.src.indexOf('treeFolderClosed') != -1) img.src = img.src.replace('treeFolderClosed', 'treeFolderOpen');
    else img.src = img.src.replace('treeFolderOpen', 'treeFolderClosed');
}

/* loads a branch of a tree from XMLHttpRequest.jsp the first time it is opened */
function showTreeBranch(url, branch, deskName, type) {
    var el = toggle(branch);
    if (!el || el.getAttribute('loaded')) return;
    var req = new XMLHttpRequest();
    req.open('GET', url + (url.indexOf('?') == -1 ? '?' : '&') + 'XMLHttpRequest=tree&branch=' + encodeURIComponent(branch)
        + '&deskName=' + encodeURIComponent(deskName) + '&type=' + encodeURIComponent(type), true);
    req.onreadystatechange = function() {
        if (req.readyState == 4 && req.status == 200) {
            el.innerHTML = req.responseText;
            el.setAttribute('loaded', 'true');
        }
    };
    req.send(null);
}

function showFunctionItems(blockName, el) {
    toggle(blockName);
}

/* adds the selected tree item to a list */
function addToList(list) {
    if (!selectedTreeItem) return;
    for (var i = 0; i < list.options.length; i++) {
        if (list.options[i].value == selectedTreeItem.name) return;
    }
    list.options[list.options.length] = new Option(selectedTreeItem.text, selectedTreeItem.name);
}

function addSeparator(list) {
    list.options[list.options.length] = new Option('----------', '#s#');
}

function removeFromList(list) {
    for (var i = list.options.length - 1; i >= 0; i--) {
        if (list.options[i].selected) list.remove(i);
    }
}

function moveInList(list, up) {
    var i = list.selectedIndex;
    var j = up ? i - 1 : i + 1;
    if (i < 0 || j < 0 || j >= list.options.length) return;
    var a = list.options[i], b = list.options[j];
    var t = a.text, v = a.value;
    a.text = b.text; a.value = b.value;
    b.text = t; b.value = v;
    list.selectedIndex = j;
}

/* writes the values and texts of a list, ';'-separated, into two hidden fields */
function saveList(list, values, texts) {
    if (!list) return;
    var v = [], t = [];
    for (var i = 0; i < list.options.length; i++) {
        v.push(list.options[i].value);
        t.push(list.options[i].text);
    }
    values.value = v.join(';');
    texts.value = t.join(';');
}

function saveSelectedItem(list) {
    if (list.selectedIndex >= 0) selectedTreeItem = {text: list.options[list.selectedIndex].text, name: list.options[list.selectedIndex].value};
}

/* another report destination was chosen: the dialog shows its fields */
function destinationChanged() {
    showLoad();
    actionCall('reportsDestination');
}

/* asks for a date in the field's format */
function displayDatePicker(fieldName, format, separator, lang) {
    var f = document.data.elements[fieldName];
    if (f) f.focus();
}

/* offers the list values of an editable combo */
function displayComboEditable(fieldName, values) {
    var f = document.data.elements[fieldName];
    if (!f) return;
    var v = prompt(values.join('\n'), f.value);
    if (v != null) f.value = v;
}

/* a wizard button may be clicked once; the others are hidden meanwhile */
function forbidImageControl() {
    for (var i = 0; i < arguments.length; i++) {
        var el = document.getElementById(arguments[i]);
        if (el) el.style.visibility = 'hidden';
    }
    return true;
}

function validateFields() {
    return true;
}

/* opens a dialog action of the crossroads or desk in the dialog window */
function dialogCall(action) {
    openModalWindow();
    setTarget2Modal();
    actionCall(action);
}
