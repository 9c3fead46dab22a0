// Replacement for the app's backend, which can't be had: a small working server (Node.js 20, no npm
// dependencies) that answers every PhoneCallApi call at POST /api/<method>, in the envelope of
// network/Response.kt, from an in-memory store seeded from data/ at start. It also serves
// GET /sms?phone=… (the SMS stand-in: the latest code sent to that phone), /voice/… (voice samples),
// /img/listener.png (listener heads) and /head/… (uploaded avatars). Listens on 127.0.0.1:$PORT.
'use strict';
const http = require('http'), crypto = require('crypto'), fs = require('fs'), path = require('path');

const PORT = Number(process.env.PORT) || 18080;
const load = name => JSON.parse(fs.readFileSync(path.join(__dirname, 'data', name), 'utf8'));
const { types, listeners } = load('listeners.json');
const countries = load('countries.json'), globalInfo = load('global.json');

// The store: users by uid, tokens (accessToken -> uid), SMS codes by phone, orders, calls, avatars.
const users = new Map(), tokens = new Map(), codes = new Map(), orders = new Map(), calls = new Map(), heads = new Map();
let seq = 0;
// Made at start; handed to the app in aliInfo as Base64 of the PKCS#8 DER, which RxPay.sign reads.
const RSA_KEY = crypto.generateKeyPairSync('rsa', { modulusLength: 1024 })
    .privateKey.export({ type: 'pkcs8', format: 'der' }).toString('base64');
const EMPTY_MD5 = 'd41d8cd98f00b204e9800998ecf8427e';
const PNG = Buffer.from('iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mPwmvAIK2IYWhIAOU1vAbrq2bEAAAAASUVORK5CYII=', 'base64');
// Silent MPEG-1 layer III mono frames (128 kbit/s, 44.1 kHz, 417 bytes each), about half a second.
const MP3 = Buffer.concat(Array(20).fill(Buffer.concat([Buffer.from([0xff, 0xfb, 0x90, 0xc4]), Buffer.alloc(413)])));

const num = v => Number(v) || 0;
const yuan = cents => (cents / 100).toFixed(2);
const md5 = s => crypto.createHash('md5').update(s).digest('hex');
const same = (a, b) => !!a && !!b && a.toLowerCase() === b.toLowerCase();
const now = () => new Date().toLocaleString('sv-SE');
const fail = (code, msg, data = {}) => { throw { code, msg, data }; };
const byPhone = phone => [...users.values()].find(u => phone && u.phone === phone);

function makeUser(fields) {
    const uid = String(10001 + users.size);
    const u = { uid, nick_name: '用户' + uid, gender: 0, marriage: 0, profession: 0, bind_weixin: 0, bind_qq: 0,
        balance: 0, coupon: 0, funds: [], logged: false, ...fields };
    users.set(uid, u);
    return u;
}

// The user of the uid and accessToken fields, or the not-logged-in answer.
function user(f) {
    const u = f.accessToken && tokens.get(f.accessToken) === f.uid && users.get(f.uid);
    return u || fail(100001, '请先登录');
}

// The latest code sent to the phone counts, once.
function checkCode(phone, vcode) {
    if (!phone || !vcode || codes.get(phone) !== vcode) fail(100002, '验证码错误');
    codes.delete(phone);
}

const info = (u, token) => ({ uid: u.uid, user_name: u.phone || u.nick_name, accessToken: token,
    bind_phone: u.phone ? 1 : 0, phone: u.phone, nick_name: u.nick_name, head: u.head, gender: u.gender,
    birthday: u.birthday, available_money: yuan(u.balance), address: u.address, union_id: u.union_id,
    open_id_qqapp: u.open_id_qqapp, bind_weixin: u.bind_weixin, bind_qq: u.bind_qq, user_type: 0, listen_cards: 0,
    profession: u.profession, marriage: u.marriage, country_code: u.country_code, description: u.description,
    is_silenced: 0, hasCoupon: u.coupon > 0 ? 1 : 0 });
const rLogin = (u, token, firstLogin = 0) =>
    ({ uid: u.uid, accessToken: token, firstLogin, userInfo: { ...info(u, token), firstLogin } });

function session(u) {
    const token = crypto.randomBytes(16).toString('hex'), first = u.logged ? 0 : 1;
    tokens.set(token, u.uid);
    u.logged = true;
    return rLogin(u, token, first);
}

// One page of 10; the page count goes into the envelope's total_page.
function page(f, list) {
    const p = Math.max(1, num(f.page));
    f.total_page = Math.ceil(list.length / 10);
    return list.slice((p - 1) * 10, p * 10);
}

function order(f, id) {
    const u = user(f), o = orders.get(id);
    if (!o || o.uid !== u.uid) fail(100006, '订单不存在');
    if (o.paid) fail(100011, '订单已支付');
    return [u, o];
}

const recharge = (o, base) => ({ rechargeId: o.id, aliInfo: { alipayPartner: '2088000000000000',
    alipaySellerEmail: 'pay@listen.example', alipayNotifyUrl: base + '/api/alipayNotify', alirsakey: RSA_KEY } });

// WeChat's app-pay fields, signed the way WeChat signs them (MD5 of the sorted fields and the key).
function wxOption(o) {
    const g = globalInfo.info;
    const option = { appid: g.wxappid, partnerid: g.wxmerchantid, prepayid: 'wx' + o.id, package: 'Sign=WXPay',
        noncestr: crypto.randomBytes(16).toString('hex'), timestamp: String(Math.floor(Date.now() / 1000)) };
    const str = Object.keys(option).sort().map(k => `${k}=${option[k]}`).join('&') + '&key=' + g.wxmerchantkey;
    return { option: { ...option, sign: md5(str).toUpperCase() } };
}

const typeName = val => (types.find(t => t.type_val === val) || {}).type_name;
const row = (l, base) => ({ ...l, types: undefined, head: base + l.head, voice_url: base + l.voice_url,
    tags: l.types.map(typeName).join(',') });

const api = {
    countryList: () => ({ countryList: countries }),
    getGlobalInfo: () => globalInfo,
    getCoupon: f => ({ couponMoney: yuan(user(f).coupon) }),
    phoneExists: f => ({ isExist: byPhone(f.userName) ? 1 : 0 }),
    verificationCode(f) {
        if (!f.userName) fail(100006, '请输入手机号');
        const code = String(crypto.randomInt(100000, 1000000));
        codes.set(f.userName, code);
        console.log(`[sms] ${f.country_code || ''} ${f.userName} (${f.smsAction}): 验证码 ${code}`);
        return {};
    },
    register(f) {
        if (byPhone(f.userName)) fail(100004, '该手机号已注册');
        checkCode(f.userName, f.vcode);
        makeUser({ phone: f.userName, country_code: f.country_code, passwd: f.passwd });
        return {};
    },
    forget(f) {
        const u = byPhone(f.userName) || fail(100005, '该手机号未注册');
        checkCode(f.userName, f.vcode);
        u.passwd = f.passwd;
        return {};
    },
    login(f) {
        let u = byPhone(f.userName);
        if (num(f.login_type) === 2) {
            checkCode(f.userName, f.vcode);
            u = u || makeUser({ phone: f.userName, country_code: f.country_code });
        } else {
            if (!u) fail(100005, '该手机号未注册');
            if (!same(u.passwd, f.passwd)) fail(100003, '密码错误');
        }
        return session(u);
    },
    getUserInfo: f => rLogin(user(f), f.accessToken),
    logout(f) {
        user(f);
        tokens.delete(f.accessToken);
        return {};
    },
    thirdPartyLogin(f) {
        if (!f.openid) fail(100006, '授权信息有误');
        const key = f.login_type === 'QQ' ? 'open_id_qqapp' : 'wx_openid';
        const u = [...users.values()].find(x => x[key] === f.openid) || makeUser({ [key]: f.openid,
            nick_name: f.nickname, gender: num(f.sex), head: f.headimgurl, address: f.city,
            ...(key === 'wx_openid' ? { union_id: f.unionid, bind_weixin: 1 } : { bind_qq: 1 }) });
        return session(u);
    },
    bindWx(f) {
        Object.assign(user(f), { wx_openid: f.openid, union_id: f.unionid, bind_weixin: 1 });
        return {};
    },
    bindQQ(f) {
        Object.assign(user(f), { open_id_qqapp: f.openid, bind_qq: 1 });
        return {};
    },
    setUserInfo(f) {
        const fields = { nickName: 'nick_name', gender: 'gender', birthday: 'birthday', marriage: 'marriage',
            profession: 'profession', home_desc: 'description' };
        const u = user(f), field = Object.hasOwn(fields, f.type) ? fields[f.type] : fail(100006, '不支持修改该资料');
        u[field] = ['gender', 'marriage', 'profession'].includes(field) ? num(f.value) : f.value;
        return {};
    },
    uploadHeadImg(f, base) {
        const u = user(f);
        if (!f.head || !f.head.data) fail(100006, '请选择头像');
        const name = crypto.randomBytes(8).toString('hex') + (path.extname(f.head.filename) || '.jpg');
        heads.set(name, f.head.data);
        u.head = base + '/head/' + name;
        return { url: u.head };
    },
    checkPwd(f) {
        if (!same(user(f).passwd, f.passwd)) fail(100003, '密码错误');
        return {};
    },
    changePhone(f) {
        const u = user(f), other = byPhone(f.userName);
        if (other && other !== u) fail(100004, '该手机号已绑定其他账号');
        checkCode(f.userName, f.vcode);
        Object.assign(u, { phone: f.userName, country_code: f.country_code });
        return {};
    },
    bindPhone(f) {
        const u = user(f);
        checkCode(f.userName, f.vcode);
        const other = byPhone(f.userName);
        if (other && other !== u) return session(other);
        Object.assign(u, { phone: f.userName, country_code: f.country_code });
        // An empty password field arrives as the MD5 of "", which is no password.
        if (f.passwd && f.passwd.toLowerCase() !== EMPTY_MD5) u.passwd = f.passwd;
        return { uid: u.uid, firstLogin: 0, userInfo: info(u) };
    },
    callList(f, base) {
        const type = num(f.type);
        return { types, listeners: page(f, listeners.filter(l => !type || l.types.includes(type))).map(l => row(l, base)) };
    },
    callList2: (f, base) => api.callList(f, base),
    connectListen(f) {
        const u = user(f), l = listeners.find(x => x.id === num(f.id)) || fail(100006, '聆听者不存在');
        if (l.online !== 1) fail(100009, '聆听者不在线哦');
        if (l.status !== '1') fail(100009, 'TA正在通话哦');
        if (!u.phone) fail(100008, '电话连接需要绑定手机哦');
        const fee = l.listen_fee * 100, coupon = Math.min(u.coupon, fee), need = fee - coupon - u.balance;
        const data = { available: yuan(u.balance), coupon_money: yuan(coupon), call_id: '', needRecharge: yuan(Math.max(need, 0)) };
        if (need > 0) fail(100007, '余额不足，请充值', data);
        data.call_id = String(++seq);
        calls.set(data.call_id, u.uid);
        return data;
    },
    cancelListen(f) {
        if (calls.get(f.call_id) !== user(f).uid) fail(100006, '通话不存在');
        calls.delete(f.call_id);
        return {};
    },
    getBalance: f => ({ balance: yuan(user(f).balance) }),
    getFund: f => ({ fund: page(f, user(f).funds) }),
    getRechargeId(f, base) {
        const u = user(f), money = Math.round(Number(f.money) * 100);
        if (!(money > 0)) fail(100006, '充值金额有误');
        const o = { id: 'R' + Date.now() + (++seq), uid: u.uid, money, paid: false };
        orders.set(o.id, o);
        return recharge(o, base);
    },
    wxRecharge: f => wxOption(order(f, f.rechargeId)[1]),
    wxPay: f => wxOption(order(f, f.payId)[1]),
    aliPay: (f, base) => recharge(order(f, f.payId)[1], base),
    balancePay(f) {
        const [u, o] = order(f, f.payId);
        if (u.balance < o.money) fail(100010, '余额不足');
        u.balance -= o.money;
        o.paid = true;
        u.funds.unshift({ id: String(++seq), type: '支付', type_int: '2', deal_money: '-' + yuan(o.money),
            available: yuan(u.balance), create_time: now(), url: '', orderid: o.id });
        return {};
    },
    // Alipay's notice of a paid order, posted to alipayNotifyUrl (Alipay can't reach this machine; only a
    // test sends it): credits the recharge and records it.
    alipayNotify(f) {
        const o = orders.get(f.out_trade_no) || fail(100006, '订单不存在'), u = users.get(o.uid);
        if (o.paid) fail(100011, '订单已支付');
        o.paid = true;
        u.balance += o.money;
        u.funds.unshift({ id: String(++seq), type: '充值', type_int: '1', deal_money: '+' + yuan(o.money),
            available: yuan(u.balance), create_time: now(), url: '', orderid: o.id });
        return {};
    }
};

// The parts of a multipart body: text fields as strings, files as { filename, data }.
function multipart(buf, type) {
    const m = /boundary=(?:"([^"]+)"|([^;]+))/.exec(type), f = {};
    if (!m) return f;
    const boundary = Buffer.from('--' + (m[1] || m[2]));
    for (let i = buf.indexOf(boundary), next; i >= 0; i = next) {
        const start = i + boundary.length + 2;
        next = buf.indexOf(boundary, start);
        if (next < 0) break;
        const part = buf.subarray(start, next - 2), sep = part.indexOf('\r\n\r\n');
        const head = part.subarray(0, sep).toString(), body = part.subarray(sep + 4);
        const name = /; name="([^"]*)"/.exec(head), file = /filename="([^"]*)"/.exec(head);
        if (name) f[name[1]] = file ? { filename: file[1], data: body } : body.toString();
    }
    return f;
}

function send(res, status, body, type = 'application/json; charset=utf-8') {
    res.writeHead(status, { 'Content-Type': type });
    res.end(body);
}

http.createServer((req, res) => {
    const chunks = [];
    req.on('data', c => chunks.push(c)).on('end', () => {
        const url = new URL(req.url, 'http://localhost'), base = 'http://' + req.headers.host;
        const name = url.pathname.slice(5), buf = Buffer.concat(chunks);
        if (req.method === 'GET' && url.pathname === '/sms') {
            const code = codes.get(url.searchParams.get('phone'));
            return code ? send(res, 200, code, 'text/plain') : send(res, 404, '', 'text/plain');
        }
        if (req.method === 'GET' && url.pathname.startsWith('/voice/')) return send(res, 200, MP3, 'audio/mpeg');
        if (req.method === 'GET' && url.pathname === '/img/listener.png') return send(res, 200, PNG, 'image/png');
        const head = url.pathname.startsWith('/head/') && heads.get(url.pathname.slice(6));
        if (req.method === 'GET' && head) return send(res, 200, head, 'image/jpeg');
        if (req.method !== 'POST' || !url.pathname.startsWith('/api/') || !Object.hasOwn(api, name)) {
            return send(res, 404, JSON.stringify({ code: 404, msg: '接口不存在', status: 0, total_page: 0, data: {} }));
        }
        const type = req.headers['content-type'] || '';
        const f = type.startsWith('multipart/') ? multipart(buf, type) : Object.fromEntries(new URLSearchParams(buf.toString()));
        let out;
        try {
            out = { code: 0, msg: '成功', status: 1, data: api[name](f, base) };
        } catch (e) {
            if (typeof e.code !== 'number') {
                console.error(e);
                return send(res, 500, JSON.stringify({ code: 500, msg: '服务器错误', status: 0, total_page: 0, data: {} }));
            }
            out = { code: e.code, msg: e.msg, status: 0, data: e.data };
        }
        send(res, 200, JSON.stringify({ ...out, total_page: f.total_page || 0 }));
    });
}).listen(PORT, '127.0.0.1', () => console.log(`backend replacement on http://127.0.0.1:${PORT}/`));
