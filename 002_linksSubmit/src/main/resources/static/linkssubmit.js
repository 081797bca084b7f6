/* 友链自助提交：注入的表单、弹窗与按钮所调用的函数 */
var linksSubmitApi = '/apis/linksSubmit.melvitro.site/v1alpha1/';

function linksSubmitToast(msg, duration) {
    var toast = document.createElement('div');
    toast.className = 'linksSubmit-toast';
    toast.innerText = msg;
    document.body.appendChild(toast);
    setTimeout(function () {
        toast.remove();
    }, duration || 3000);
}

function validateUrl(url) {
    return /^https?:\/\/[^\s/$.?#][^\s]*$/i.test(url);
}

function validateEmail(email) {
    return /^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9_-]+(\.[a-zA-Z0-9_-]+)+$/.test(email);
}

function linksSubmitPost(path, body) {
    return fetch(linksSubmitApi + path, {
        method: 'POST',
        headers: {'Content-Type': 'application/json'},
        body: JSON.stringify(body)
    }).then(function (response) {
        return response.json();
    });
}

function linksSubmitAction(redirectPage) {
    var form = document.getElementById('linksSubmit-form');
    var data = {};
    ['displayName', 'url', 'logo', 'groupName', 'linkPageUrl', 'rssUrl', 'description', 'email'].forEach(function (name) {
        data[name] = form.elements[name].value.trim();
    });
    var verifyCode = form.elements['verifyCode'].value.trim();
    linksSubmitPost('submit?verifyCode=' + encodeURIComponent(verifyCode), data).then(function (result) {
        linksSubmitToast(result.msg, 3000);
        if (result.code === 200 && redirectPage) {
            window.location.href = redirectPage;
        }
    }).catch(function () {
        linksSubmitToast('提交失败，请稍后重试', 3000);
    });
}

function sendVerifyCode(btn) {
    var email = document.getElementById('email').value.trim();
    if (!validateEmail(email)) {
        linksSubmitToast('邮箱格式不正确', 2000);
        return;
    }
    btn.disabled = true;
    linksSubmitPost('sendVerifyCode', {email: email}).then(function (result) {
        linksSubmitToast(result.msg, 3000);
    }).catch(function () {
        linksSubmitToast('邮件发送失败', 3000);
    }).finally(function () {
        setTimeout(function () {
            btn.disabled = false;
        }, 60000);
    });
}

function refreshVerifyCode() {
    var img = document.getElementById('verifyCodeImg');
    if (img) {
        img.src = linksSubmitApi + 'captcha?t=' + Date.now();
    }
}

function openOverlay() {
    document.getElementById('linksSubmit-overlay').style.display = 'flex';
}

function closeOverlay(event) {
    if (event.target === event.currentTarget) {
        event.currentTarget.style.display = 'none';
    }
}

document.addEventListener('DOMContentLoaded', function () {
    var img = document.getElementById('verifyCodeImg');
    if (img) {
        img.onclick = refreshVerifyCode;
    }
    var select = document.getElementById('groupName');
    if (!select) {
        return;
    }
    fetch(linksSubmitApi + 'linkGroups').then(function (response) {
        return response.json();
    }).then(function (groups) {
        groups.forEach(function (group) {
            var option = document.createElement('option');
            option.value = group.groupId;
            option.text = group.displayName;
            option.selected = group.selected;
            select.appendChild(option);
        });
    });
});
